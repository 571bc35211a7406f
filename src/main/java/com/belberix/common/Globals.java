/*
 * Holds build-wide flags and picks free or paid behaviour once, then answers mode and level
 * questions from that choice. init must run before any query, because each query asserts that it
 * has. Paid behaviour needs a paid build whose license status is ready and equals 1; anything else
 * gives free behaviour.
 */
package com.belberix.common;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

public class Globals {

    //
    // Behaviour flags
    //
	public static boolean DEBUG_BUILD;
    public static boolean PAID_BUILD;

    //
    // Flurry Key
    //
    public static String FLURRY_KEY;

	private static final String TAG = "Globals";

	private static boolean sInitialized;
	private static final int BEHAVIOUR_FREE = 0; // Behavior for non-paid build
	private static final int BEHAVIOUR_PAID = 1; // Behavior for paid build after proper validation

	private static int sBehaviour;

	/**
	 * Levels playable in free behaviour; filled once by the static initializer.
	 */
	private static final Set<String> sFreeLevels = new HashSet<String>(10);

	static {
		sFreeLevels.add("lab_1");
		sFreeLevels.add("lab_2");
		sFreeLevels.add("lab_3");
		sFreeLevels.add("lab_4");
		sFreeLevels.add("lab_5");
		sFreeLevels.add("forest_1");
		sInitialized = false;
	}

    /**
     * In a paid build the license must already be ready, or the assertion fails; a status other
     * than 1 falls through to free.
     */
    public static void init() {
        if (PAID_BUILD) {
            Assert.assertTrue(License.instance().ready());
            if (License.instance().getStatus() == 1) {
                Log.d(TAG, "Using PAID behaviour");
                sBehaviour = BEHAVIOUR_PAID;
                sInitialized = true;
                return;
            }
        }

        Log.d(TAG, "Using FREE behaviour");
        sBehaviour = BEHAVIOUR_FREE;
        sInitialized = true;
    }

	public static boolean freeMode() {
		Assert.assertTrue(sInitialized);
		return sBehaviour == BEHAVIOUR_FREE;
	}

	public static boolean paidMode() {
		Assert.assertTrue(sInitialized);
		return sBehaviour == BEHAVIOUR_PAID;	
	}

	/**
	 * Paid behaviour allows any name, even an unknown one; free behaviour allows only the exact
	 * names in the free set.
	 */
	public static boolean isLevelIncluded(String name) {
		Assert.assertTrue(sInitialized);
		if (sBehaviour == BEHAVIOUR_PAID) {
			return true;	
		} else {
			return sFreeLevels.contains(name);
		}
	}
}
