/*
 * Builds a game entity for a type string read from level data. It returns a new instance that has
 * not been set up yet, or null when the type is not recognised.
 */
package com.belberix.squibble;

import com.belberix.common.curve.CurveParser;
import com.belberix.common.curve.PolyCubicBezier;
import com.belberix.common.entity.AnimatedEntity;
import com.belberix.common.entity.Entity;
import com.belberix.common.entity.IEntityFactory;

import org.w3c.dom.Element;

public class EntityFactory implements IEntityFactory {

  public EntityFactory() {
    
  }
  
  /**
   * Type names match exactly and case-sensitively. entityType must not be null, since equals is
   * called on it; elem is read only for map_path.
   */
  public Entity create(String entityType, Element elem) {
    Entity entity = null;
    if (entityType.equals("item")) entity = new ItemEntity();
    else if (entityType.equals("animation")) entity = new AnimatedEntity();
    else if (entityType.equals("player")) entity = new Player();
    else if (entityType.equals("npc")) entity = new NPC();
    else if (entityType.equals("map_player")) entity = new WorldMapPlayer();
    else if (entityType.equals("camera")) entity = new CameraPositionEntity();
    else if (entityType.equals("map_node")) entity = new WorldMapNode();
    else if (entityType.equals("map_path")) {
      // The path shape comes from the element's d attribute, parsed into a poly cubic Bezier that
      // the path entity is built around.
      PolyCubicBezier curve = CurveParser.parse(elem.getAttribute("d"));
      entity = new WorldMapPath(curve);
    } else if (entityType.equals("map_hud")) entity = new WorldMapHud();
    else if (entityType.equals("mute")) entity = new MuteEntity();
    else if (entityType.equals("player_select_panel")) entity = new PlayerSelectPanel();
    else if (entityType.equals("main_button_panel")) entity = new MainButtonPanel();
    else if (entityType.equals("button")) entity = new ButtonEntity();
    else if (entityType.equals("hidable")) entity = new HidableEntity();
    else if (entityType.equals("position")) entity = new PositionEntity();
    return entity;
  }

}
