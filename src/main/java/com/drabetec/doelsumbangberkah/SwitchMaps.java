/*
 * Declares an empty final class with no fields or methods.
 */
package com.drabetec.doelsumbangberkah;

final class SwitchMaps {
}
