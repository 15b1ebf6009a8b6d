// Stands in for PDF Clown's vertical alignment (blocks are always laid out from the top).
package org.pdfclown.documents.contents.composition;

public enum YAlignmentEnum { Top, Middle, Bottom }
