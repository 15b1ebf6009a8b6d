// Stands in for PDF Clown's serialization modes, over PDFBox.
package org.pdfclown.files;

/**
 * Only Standard is here; PDF Clown also has Incremental and Compact.
 */
public enum SerializationModeEnum { Standard }
