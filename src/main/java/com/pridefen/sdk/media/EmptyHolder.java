/*
 * Declares a package-private final class with no fields or methods.
 */
package com.pridefen.sdk.media;

final class EmptyHolder{
}
