/*
 * Holds one queued media payload and its media-type key for the push loop.
 */
package me.lake.librestreaming.model;

public class FlvData{
    public byte[] data;
    public int type;
}
