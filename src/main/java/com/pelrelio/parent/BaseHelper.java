/*
 * Empty abstract base type with no members; AppUtils extends it.
 */
package com.pelrelio.parent;

public abstract class BaseHelper {
}
