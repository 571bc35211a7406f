/*
 * Keeps a list of particles and sets a back-reference to the group on each one, and draws every
 * member in one debug colour.
 */
package com.belberix.common.physics;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashSet;

public class CollisionGroup
{
    public ArrayList<Particle> mMembers;
    public HashSet<CollisionGroup> mCollidesWith = new HashSet<CollisionGroup>(4);
    public int mDebugColor;
    
    public CollisionGroup(int initialCapacity, int color)
    {
        mDebugColor = color;
        mMembers = new ArrayList<Particle>(initialCapacity);
    }
    public void add(Particle particle)
    {
        mMembers.add(particle);
        // Adding a particle to a second group overwrites this reference without taking it out of
        // the first group's list.
        particle.mGroup = this;
    }
    public void remove(Particle particle)
    {
        // The reference is cleared even if the particle was not a member.
        mMembers.remove(particle);
        particle.mGroup = null;
    }
    public int size()
    {
        return mMembers.size();
    }
    public void draw(Canvas canvas, Paint paint)
    {
        paint.setColor(mDebugColor);
        for (int i = 0; i < mMembers.size(); ++i)
        {
            Particle particle = mMembers.get(i);
            particle.draw(canvas, paint);
        }
    }
}
