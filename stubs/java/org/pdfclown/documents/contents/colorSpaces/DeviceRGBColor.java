// Stands in for PDF Clown's RGB color, over PDFBox; components run from 0 to 1.
package org.pdfclown.documents.contents.colorSpaces;

import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;

public class DeviceRGBColor {
	public final PDColor color;

	public DeviceRGBColor(double r, double g, double b) {
		color = new PDColor(new float[] { (float) r, (float) g, (float) b }, PDDeviceRGB.INSTANCE);
	}
}
