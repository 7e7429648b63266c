/*
 * Holds two frame arrays that are filled in turn, plus a small header copy.
 */
package com.vellatro.camera.carrecorder;

final class PreviewBuffer {
    byte[] frameBuffer0;
    byte[] frameBuffer1;
    byte[] header;
    int activeIndex = 0;
    {
        header = new byte[4];
    }
}
