/*
 * Declares PhotoWeaverLog, a class with no fields or methods.
 */
package com.belnelia.photoweaver.log;

public class PhotoWeaverLog {
}
