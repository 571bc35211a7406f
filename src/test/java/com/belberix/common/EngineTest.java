package com.belberix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belberix.common.curve.CubicBezier;
import com.belberix.common.curve.CurveParser;
import com.belberix.common.curve.PolyCubicBezier;
import com.belberix.common.entity.EntityProperties;
import com.belberix.common.physics.Vector2;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the engine that levels rest on: entity properties and path curves. */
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
		// an unsupported command leaves its numbers to the previous one, which then refuses them
		assertThrows(AssertionFailedError.class, () -> CurveParser.parse("M0,0C1,1,2,2,3,3L5,5"));
	}
}
