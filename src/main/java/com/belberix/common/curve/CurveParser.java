/*
 * Turns a path string of move, cubic and smooth-cubic commands, in absolute or relative form, into
 * a PolyCubicBezier. parse splits the string into command letters and numbers and gathers each
 * command's numbers. It hands a command to processCommand only when the next letter or the end of
 * input arrives. processCommand adds or completes CubicBezier segments in the shared list, using
 * the previous command to decide whether the last segment is still open. The finished path has its
 * length estimated so it can be evaluated at once.
 */
package com.belberix.common.curve;

import com.belberix.common.physics.Vector2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CurveParser
{       
    public static final String TAG = "CurveParser";
    
    /**
     * Each match is either one command letter, in either case because of the flag, or a number
     * with an optional leading minus; commas and any other characters act only as separators.
     */
    protected static final Pattern TOKEN_MATCHER = Pattern.compile("([McCsSz])|([-]?[\\d.]+)", Pattern.CASE_INSENSITIVE);
        
    /**
     * data holds exactly the numbers given after command. prevCommand is the command before it,
     * and 'M' there means the last segment in the list was opened by a move and still needs its
     * remaining points.
     */
    protected static void processCommand(PolyCubicBezier pc, Character prevCommand, Character command, ArrayList<Float> data)
    {
        switch (command)
        {
            case 'C':
            {
                junit.framework.Assert.assertTrue(data.size() == 6);
                
                CubicBezier c = null;
                
                // After a move, the segment made by M already has its start point and is completed
                // here. Otherwise a new segment starts at the last segment's end point, which
                // keeps the path continuous.
                if (prevCommand != 'M')
                {
                    CubicBezier oldBezier = pc.mCurves.get((pc.mCurves.size()-1));
                    c = new CubicBezier();
                    c.mP1.set(oldBezier.mP4);
                    pc.mCurves.add(c);
                }
                else
                {
                    c = pc.mCurves.get((pc.mCurves.size()-1));
                }
            
                c.mP2.set(data.get(0), data.get(1));
                c.mP4.set(data.get(4), data.get(5));
                c.mP3.set(data.get(2), data.get(3));
                
                break;
            }
            
            case 'm':
            {
                // Relative to the previous end point; a path's first m has none and is absolute.
                if (!pc.mCurves.isEmpty())
                {
                    Vector2 end = pc.mCurves.get(pc.mCurves.size()-1).mP4;
                    data.set(0, data.get(0) + end.x);
                    data.set(1, data.get(1) + end.y);
                }
            }
            // falls through: the point is now absolute
            case 'M':
            {
                junit.framework.Assert.assertTrue(data.size() == 2);
                
                // A move only opens a segment. P2 is also set to the point, so a following S,
                // which leaves P2 alone in that case, gets its first control point at the start.
                CubicBezier c = new CubicBezier();
                
                c.mP1.set(data.get(0), data.get(1));
                c.mP2.set(data.get(0), data.get(1));
                
                pc.mCurves.add(c);
                break;
            }
                
            case 'S':
            {
                junit.framework.Assert.assertTrue(data.size() == 4);
                
                CubicBezier c = null;

                if (prevCommand != 'M')
                {
                    // The first control point is the previous segment's second control point
                    // reflected through its end point. For example, P3 = (2,3) and P4 = (4,4) give
                    // (4,4) - ((2,3) - (4,4)) = (6,5).
                    CubicBezier oldBezier = pc.mCurves.get((pc.mCurves.size()-1));
                    c = new CubicBezier();
                    c.mP1.set(oldBezier.mP4);
                    c.mP2.set(oldBezier.mP3);
                    c.mP2.subtract(oldBezier.mP4);
                    c.mP2.multiply(-1.0f);
                    c.mP2.add(oldBezier.mP4);
                    pc.mCurves.add(c);
                }
                else
                {
                    c = pc.mCurves.get((pc.mCurves.size()-1));
                }
            
                c.mP4.set(data.get(2), data.get(3));
                c.mP3.set(data.get(0), data.get(1));
                
                break;
            }
            
            case 'Z':
            case 'z':
            {
                // Closing only marks the path as a loop and adds no segment back to the start.
                pc.mLoop = true;
                break;
            }

            
            case 'c':
            {
                junit.framework.Assert.assertTrue(data.size() == 6);
                
                CubicBezier c = null;
                
                if (prevCommand != 'M')
                {
                    CubicBezier oldBezier = pc.mCurves.get((pc.mCurves.size()-1));
                    c = new CubicBezier();
                    c.mP1.set(oldBezier.mP4);
                    
                    pc.mCurves.add(c);
                }
                else
                {
                    c = pc.mCurves.get((pc.mCurves.size()-1));
                }
                
                // Offsets are measured from the segment start. For example, after M 10,10, the
                // command c 1,2,3,4,5,6 gives P2 (11,12), P3 (13,14) and P4 (15,16).
                c.mP2.set(c.mP1.x + data.get(0), c.mP1.y + data.get(1));
                c.mP4.set(c.mP1.x + data.get(4), c.mP1.y + data.get(5));
                c.mP3.set(c.mP1.x + data.get(2), c.mP1.y + data.get(3));
                
                break;
            }
            
            case 's':
            {
                junit.framework.Assert.assertTrue(data.size() == 4);
                
                CubicBezier c = null;
                
                if (prevCommand != 'M')
                {
                    CubicBezier oldBezier = pc.mCurves.get((pc.mCurves.size()-1));
                    c = new CubicBezier();
                    c.mP1.set(oldBezier.mP4);
                    c.mP2.set(oldBezier.mP3);
                    c.mP2.subtract(oldBezier.mP4);
                    c.mP2.multiply(-1.0f);
                    c.mP2.add(oldBezier.mP4);
                    pc.mCurves.add(c);
                }
                else
                {
                    c = pc.mCurves.get((pc.mCurves.size()-1));
                }
                
                c.mP4.set(c.mP1.x + data.get(2), c.mP1.y + data.get(3));
                c.mP3.set(c.mP1.x + data.get(0), c.mP1.y + data.get(1));
                
                break;
            }
            
            default:
            {
                junit.framework.Assert.assertTrue("Unrecognized curve command: " + command, false);
            }                
        }
    }
    
    public static PolyCubicBezier parse(String definition)
    {
        // Whitespace is removed before matching, so numbers must be split by commas or a minus
        // sign, or neighbouring digits join into one number.
        definition = definition.replaceAll("\\s+","");        
        Matcher m = TOKEN_MATCHER.matcher(definition);
        
        String result = null;
        
        ArrayList<Float> data = new ArrayList<Float>(8);
        
        Character command = null;
        Character prevCommand = null;
        
        PolyCubicBezier c = new PolyCubicBezier();
        
        c.mLoop = false;
        
        while (m.find()) 
        {
            result = m.group();

            char currentChar = result.charAt(0);
            
            switch (currentChar)
            {
                case 'M':
                case 'm':
                case 'C':
                case 'S':
                case 'Z':
                case 'c':
                case 's':
                case 'z':
                {
                    // A new letter closes the previous command, which can now be processed because
                    // all of its numbers have been collected.
                    if (command != null)
                    {
                        processCommand(c, prevCommand, command, data);
                    }
                    
                    // A relative move starts a segment just as M does.
                    prevCommand = (command != null && command == 'm') ? Character.valueOf('M') : command;
                    command = currentChar;
                    data.clear();
                    break;
                }
                
                default:
                {
                    data.add(Float.parseFloat(result));
                }
            }
        }
        
        // The last command has no letter after it, so it is processed here. An empty definition
        // skips this step and yields a path with no segments and length 0.
        if (command != null)
        {
            processCommand(c, prevCommand, command, data);
        }
        
        // PolyCubicBezier.evaluate asserts a non-negative length, so lengths must be computed
        // before it is called.
        c.estimateLength();
        
        return c;
    }    
}
