/*
 * copyToClipboard draws the given image into a new ARGB BufferedImage of the same size. It wraps
 * that copy in an ImageTransferable and places it on the system clipboard. The transferable offers
 * only DataFlavor.imageFlavor, returns the copy for it and rejects any other flavor with
 * UnsupportedFlavorException.
 */
package com.inet.viewer;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * An {@link Transferable} implementation to copy {@link Image Images} to the clipboard.
 */
public final class ImageTransferable implements Transferable {
	private java.awt.Image image;

	/**
	 * copyToClipboard
	 *
	 * @param image the Image which will be copied to the clipboard.
	 */
	public static void copyToClipboard(Image image) {
		// Constructing the ImageIcon waits for the image to load, so the width and height read
		// next are known.
		ImageIcon ii = new ImageIcon(image);
		BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics g = bi.createGraphics();
		// Copying into an ARGB buffer keeps transparency, and the clipboard holds a fully drawn
		// image.
		g.drawImage(image,0,0,null);
		ImageTransferable it = new ImageTransferable(bi);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// A null owner means nothing is notified when other contents later replace this image.
		toolkit.getSystemClipboard().setContents(it, null);
	}
	
	private ImageTransferable(Image image) {
		this.image = image;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!flavor.equals(DataFlavor.imageFlavor))
			throw new UnsupportedFlavorException(flavor);
		
		return image;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(DataFlavor.imageFlavor);
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public final DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

}
