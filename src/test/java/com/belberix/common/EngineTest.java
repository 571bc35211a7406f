package com.belberix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belberix.common.curve.CubicBezier;
import com.belberix.common.curve.CurveParser;
import com.belberix.common.curve.PolyCubicBezier;
import com.belberix.common.entity.Entity;
import com.belberix.common.entity.EntityProperties;
import com.belberix.common.physics.Vector2;
import com.belberix.common.tween.VectorTween;
import com.belberix.squibble.NPC;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Element;
import org.robolectric.RobolectricTestRunner;

/** Rules of the engine that levels rest on: entity properties, path curves, transforms, tweens. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void propertiesAreLowercasedAndReadByKey() {
		EntityProperties p = EntityProperties.parse("spark", "",
				"type:NPC; Speed:60; path:Spark_Path; hurty:true; grapple:yes; collisionRadius:10");
		assertEquals("npc", p.type);
		assertEquals(60f, p.speed, 0f);
		assertEquals("spark_path", p.path);
		assertEquals(10f, p.collisionRadius, 0f);
		assertTrue(p.hurty);
		assertFalse(p.grapple);
		assertNull(p.href);
		assertThrows(NumberFormatException.class, () -> EntityProperties.parse("a", null, "speed:fast"));
	}

	@Test
	public void curvesReadAbsoluteRelativeAndSmoothSegments() {
		PolyCubicBezier curve = CurveParser.parse("M0,0C0,-10,30,-10,30,0s30,10,30,0z");
		assertEquals(2, curve.mCurves.size());
		assertTrue(curve.mLoop);
		CubicBezier second = curve.mCurves.get(1);
		// the smooth segment starts where the first ends and mirrors its last control point
		assertEquals(30f, second.mP1.x, 0f);
		assertEquals(10f, second.mP2.y, 0f);
		Vector2 end = new Vector2();
		curve.evaluate(1f, end);
		assertEquals(60f, end.x, 0.01f);
		assertEquals(0f, end.y, 0.01f);
		// a relative move starts the path as an absolute one does, and a later one moves from the end
		curve = CurveParser.parse("m10,10c1,2,3,4,5,6m5,0c1,1,2,2,3,3");
		assertEquals(2, curve.mCurves.size());
		assertEquals(15f, curve.mCurves.get(0).mP4.x, 0f);
		assertEquals(20f, curve.mCurves.get(1).mP1.x, 0f);
		assertEquals(19f, curve.mCurves.get(1).mP4.y, 0f);
		// an unsupported command leaves its numbers to the previous one, which then refuses them
		assertThrows(AssertionFailedError.class, () -> CurveParser.parse("M0,0C1,1,2,2,3,3L5,5"));
	}

	@Test
	public void layersAndGroupsSkipCommentsAndAnNpcKeepsItsLevelTransform() throws Exception {
		String svg = "<g id='art'><!-- npcs --><g id='spark' transform='matrix(0 2 -2 0 10 10)'>"
				+ "<!-- body --><image id='body' width='4' height='4'/></g></g>";
		Element layer = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(svg.getBytes("UTF-8"))).getDocumentElement();
		LevelLoader loader = new LevelLoader(new Level("test"), null);
		loader.createVisualLayer(layer);
		Entity spark = loader.mLevel.mEntityIds.get("spark");
		assertEquals(1, spark.mChildren.length);
		assertEquals(2f, spark.mScaleX, 1e-5f);
		assertEquals((float) Math.PI / 2, spark.mRadians, 1e-5f);

		// an NPC rebuilds its matrix from position, scale and rotation: it maps as the level's does
		NPC npc = new NPC();
		npc.mPos.set(spark.mPos);
		npc.mScaleX = spark.mScaleX;
		npc.mScaleY = spark.mScaleY;
		npc.mRadians = spark.mRadians;
		npc.calcMatrix();
		float[] level = { 1, 0 }, drawn = { 1, 0 };
		spark.mMatrix.mapPoints(level);
		npc.mMatrix.mapPoints(drawn);
		assertEquals(level[0], drawn[0], 1e-4f);
		assertEquals(level[1], drawn[1], 1e-4f);
	}

	@Test
	public void vectorTweenFromNumbersRunsToItsEndThenCallsBack() {
		final int[] calls = { 0 };
		VectorTween tween = new VectorTween(obj -> calls[0]++, null);
		tween.init(0, 0, 10, 20, 1f);
		tween.update(0.5f);
		assertEquals(5f, tween.mValue.x, 1e-5f);
		assertEquals(0, calls[0]);
		tween.update(0.5f);
		tween.update(0.1f);	// both axes report done one update after arriving, the callback one later
		tween.update(0.1f);
		assertEquals(20f, tween.mValue.y, 0f);
		assertEquals(1, calls[0]);
	}
}
