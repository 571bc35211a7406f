package com.belberix.squibble;

import com.belberix.common.entity.Entity;

/**
 * A named point in a level (type "position"): it draws nothing and only keeps the mPos the loader
 * sets.
 */
public class PositionEntity extends Entity {
}
