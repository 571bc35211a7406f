/*
 * Base for constraints that can be switched off. update calls satisfy with the time step only
 * while the constraint is enabled, which it is from construction, and draw does nothing unless a
 * subclass overrides it.
 */
package com.belberix.common.physics;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Constraint
{
    protected boolean mEnabled;
    
    public Constraint()
    {
        mEnabled = true;
    }
    
    public boolean isEnabled()
    {
        return mEnabled;
    }
    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }
    public void update(float dt)
    {
        if (mEnabled)
            satisfy(dt);
    }
    public abstract void satisfy(float dt);

    public void draw(Canvas canvas, Paint paint)
    {
    }
}
