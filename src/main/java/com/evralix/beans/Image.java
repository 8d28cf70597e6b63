/*
 * Plain holder pairing an image string with its title.
 */
package com.evralix.beans;

public class Image {
    public String image;
    public String title;
}
