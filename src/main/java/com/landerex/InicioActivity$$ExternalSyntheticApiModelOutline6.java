/*
 * Declares an empty final class with no members or behavior.
 */
package com.landerex;

public final class InicioActivity$$ExternalSyntheticApiModelOutline6 {}
