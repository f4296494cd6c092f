/*
 * Rotates images passing through the ImageFilter pipeline by quarter turns. setDimensions stores
 * the rotated size, swapping width and height for 90 and 270, and passes it on. Each setPixels
 * call copies its block into a packed buffer in rotated order and forwards it to the rotated
 * position. Those positions read the stored size, so setDimensions must reach the filter before
 * any pixels. Any other angle passes data through unchanged.
 */
package com.inet.viewer;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

/**
 * A small filter that rotates images by 90, 180 or 270 degrees.
 */
public final class RotatingImageFilter extends ImageFilter {
  /**
   * The width of the rotated image.
   */
  int width;

  /**
   * The height of the rotated image.
   */
  int height;

  /**
   * The requested angle in degree
   */
  int rotation;

  /**
   * Initialize filter.
   */
  RotatingImageFilter(int rotation) {
    this.rotation = rotation;
  }

  /**
   * @see java.awt.image.ImageConsumer#setPixels(int, int, int, int, ColorModel, int[], int, int)
   */
  public final void setPixels(int x, int y, int width, int height,
                              ColorModel model, int[] pixels, int offset, int scansize) {
    // The buffer holds one block with no padding, so every rotated call forwards offset 0 and a
    // scansize equal to the new row length.
    int[] newpixels = new int[width * height];

    switch (rotation) {
      case 90: {
        for (int jj = 0; jj < height; jj++) {
          for (int ii = 0; ii < width; ii++) {
            // The block is written into a buffer whose rows are the block height long, placed with
            // x and y exchanged and the new y mirrored.
            newpixels[(width - ii - 1) * height + jj] = pixels[offset + scansize * jj + ii];
          }
        }

        // The block becomes height wide and width tall, and its top is measured from the rotated
        // image's bottom. In a 4x3 source (rotated 3x4), a 2x3 block at x=1, y=0 lands at x=0,
        // y=4-1-2=1.
        consumer.setPixels(y, this.height - x - width, height, width, model, newpixels, 0, height);
      }
      break;

      case 180: {
        for (int jj = 0; jj < height; jj++) {
          for (int ii = 0; ii < width; ii++) {
            newpixels[(height - jj - 1) * width + width - ii - 1] = pixels[offset + scansize * jj + ii];
          }
        }

        int newY = this.height - y - height;
        // For example, in a 10 pixel wide image, a block at x=2 of width 3 lands at newX=10-2-3=5.
        int newX = this.width - x - width;
        consumer.setPixels(newX, newY, width, height, model, newpixels, 0, width);
      }
      break;

      case 270: {
        for (int jj = 0; jj < height; jj++) {
          for (int ii = 0; ii < width; ii++) {
            // Source column ii becomes row ii, and source row jj becomes column height-jj-1.
            newpixels[ii * height + height - jj - 1] = pixels[offset + scansize * jj + ii];
          }
        }

        // this.width equals the source height here, so the old vertical span is measured from the
        // right edge, and the new y is the old x.
        int newX = this.width - y - height;

        consumer.setPixels(newX, x, height, width, model, newpixels, 0, height);
      }
      break;

      default:
        consumer.setPixels(x, y, width, height, model, pixels, offset, scansize);
    }
  }

  /**
   * @see java.awt.image.ImageConsumer#setPixels(int, int, int, int, ColorModel, byte[], int, int)
   */
  public final void setPixels(int x, int y, int width, int height,
                              ColorModel model, byte[] pixels, int offset, int scansize) {
    // Same remapping as the int overload, applied to byte pixel data.
    byte[] newpixels = new byte[width * height];
    switch (rotation) {
      case 90: {
        for (int jj = 0; jj < height; jj++) {
          for (int ii = 0; ii < width; ii++) {
            newpixels[(width - ii - 1) * height + jj] = pixels[offset + scansize * jj + ii];
          }
        }

        consumer.setPixels(y, this.height - x - width, height, width, model, newpixels, 0, height);
      }
      break;

      case 180: {
        for (int jj = 0; jj < height; jj++) {
          for (int ii = 0; ii < width; ii++) {
            newpixels[(height - jj - 1) * width + width - ii - 1] = pixels[offset + scansize * jj + ii];
          }
        }

        int newY = this.height - y - height;
        int newX = this.width - x - width;
        consumer.setPixels(newX, newY, width, height, model, newpixels, 0, width);
      }
      break;

      case 270: {
        for (int jj = 0; jj < height; jj++) {
          for (int ii = 0; ii < width; ii++) {
            newpixels[ii * height + height - jj - 1] = pixels[offset + scansize * jj + ii];
          }
        }

        int newX = this.width - y - height;
        consumer.setPixels(newX, x, height, width, model, newpixels, 0, height);
      }
      break;

      default:
        consumer.setPixels(x, y, width, height, model, pixels, offset, scansize);
    }
  }

  /**
   * @see java.awt.image.ImageConsumer#setDimensions(int, int)
   */
  public final void setDimensions(int width, int height) {
    switch (rotation) {
      case 90:
      case 270:
        this.width = height;
        this.height = width;
        break;
      default:
        this.width = width;
        this.height = height;
    }
    consumer.setDimensions(this.width, this.height);
  }
}
