// Stands in for PDF Clown's horizontal alignment (Justify is laid out as Left).
package org.pdfclown.documents.contents.composition;

public enum XAlignmentEnum { Left, Center, Right, Justify }
