/*
 * Turns a semicolon-separated list of key:value pairs into typed property fields for an entity.
 * The fields use boxed types, so a key that never appears stays null and can be told apart from
 * false or zero. Keys it does not recognise are ignored.
 */
package com.belberix.common.entity;

public class EntityProperties
{
    public Boolean                 autoFlip;
    public String                  animationFile;
    public String                  type;
    public String                  id;
    public String                  href;
    public Float                   collisionRadius;
    public Float                   collisionWidth;
    public Float                   collisionHeight;
    public Float                   parallaxX;
    public Float                   parallaxY;
    public String                  connections;
    public String                  path;
    public Float                   speed;
    public Float                   pathOffsetX;
    public Float                   pathOffsetY;
    public Boolean                 hurty;
    public Boolean                 grapple;
    public Boolean                 shadow;

    protected EntityProperties(String id, String href)
    {
        this.id = id;
        this.href = href;
    }
    /**
     * The whole string is lower-cased before splitting, so keys match case-insensitively, but
     * string values such as animationfile and path are lower-cased too. For "Type: Enemy; Speed:
     * 2.5", type becomes "enemy" and speed becomes 2.5f.
     */
    public static EntityProperties parse(String id, String href, String properties)
    {
        // An empty href is stored as null rather than as an empty string.
        EntityProperties props = new EntityProperties(id, "".equals(href) ? null : href);
        String propString[] = properties.toLowerCase().split(";");
        for (String str : propString)
        {
            str = str.trim();
            // Skips empty pieces, such as the one after a trailing semicolon.
            if (str.equals(""))
            {
                continue;
            }
            // Only the text between the first and second colon becomes the value, so "a:b:c" gives
            // "b". A key with no colon gets an empty value.
            String assignment[] = str.split(":");
            String variable = assignment[0].trim();
            String value = "";
            if (assignment.length > 1)
            {
                value = assignment[1].trim();
            }
            
            if (variable.equals("type"))
            {
                props.type = value;
            }
            else if (variable.equals("animationfile"))
            {
                props.animationFile = value;
            }
            else if (variable.equals("collisionradius"))
            {
                // Float.parseFloat throws NumberFormatException on an empty or non-numeric value,
                // which ends the whole parse.
                props.collisionRadius = Float.parseFloat(value);
            }
            else if (variable.equals("collisionwidth"))
            {
                props.collisionWidth = Float.parseFloat(value);
            }
            else if (variable.equals("collisionheight"))
            {
                props.collisionHeight = Float.parseFloat(value);
            }
            else if (variable.equals("parallax_x"))
            {
                props.parallaxX = Float.parseFloat(value);
            }
            else if (variable.equals("parallax_y"))
            {
                props.parallaxY = Float.parseFloat(value);
            }
            else if (variable.equals("connections"))
            {
                props.connections = value;
            }
            else if (variable.equals("speed"))
            {
                props.speed = Float.parseFloat(value);
            }
            else if (variable.equals("path"))
            {
                props.path = value;
            }
            else if (variable.equals("hurty"))
            {
                // Boolean.parseBoolean gives true only for "true", in any case. Any other text,
                // including an empty value, sets false rather than leaving the field null.
                props.hurty = Boolean.parseBoolean(value);
            }
            else if (variable.equals("grapple"))
            {
                props.grapple = Boolean.parseBoolean(value);
            }
            else if (variable.equals("autoflip"))
            {
                props.autoFlip = Boolean.parseBoolean(value);
            }
            else if (variable.equals("shadow"))
            {
                props.shadow = Boolean.parseBoolean(value);
            }
        }
        return props;
    }
}
