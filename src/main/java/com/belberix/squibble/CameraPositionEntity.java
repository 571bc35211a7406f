package com.belberix.squibble;

import com.belberix.common.entity.Entity;

/**
 * Where the camera starts in a level (type "camera"): it draws nothing and only keeps the mPos the
 * loader sets.
 */
public class CameraPositionEntity extends Entity {
}
