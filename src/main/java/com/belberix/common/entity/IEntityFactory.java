package com.belberix.common.entity;

import org.w3c.dom.Element;

public interface IEntityFactory
{
    /**
     * @return the entity for the given type, or null when the type is unknown.
     */
    Entity create(String entityType, Element elem);
}
