/*
 * Reads a pack resource one entry at a time. open reads the entry count, and each readNext call
 * reads one header, name and data block into the public name, data and dataLength fields,
 * replacing the previous entry and advancing currentIndex. readNext returns false once
 * currentIndex reaches fileCount. Errors are reported through CEngine.showError.
 */
package unnamed;

import env.CEngine;

import java.io.DataInputStream;
import java.io.IOException;

/********************************************************

This class reads PACK files.

NumFiles		= int
then for each file:
NameLen			= int
NumBytes		= int
Name			= NameLen bytes
Data			= NumBytes bytes

*********************************************************/

public final class PackFile {
    public String name;
    private int nameLength;
    public byte[] data;
    public int dataLength;
    public int fileCount;
    /**
     * Number of entries read so far; ResManager divides it by fileCount to report load progress.
     */
    public int currentIndex;
    private DataInputStream stream;
    
    public PackFile() {
        this.name = null;
        this.nameLength = 0;
        this.data = null;
        this.dataLength = 0;
        this.fileCount = 0;
        this.currentIndex = 0;
        this.stream = null;
    }
    
    /**
     * Opens the pack at once; the other fields keep their Java defaults until readNext fills them.
     */
    public PackFile(String filename) {
    	open(filename);
    }
    
    public final void open(String filename) {
    	System.out.print("Opening pack... ");

    	int dstart = 0;

    	try {
            // A leading slash, as in "/res/data.pak", resolves the path from the jar root instead
            // of this class's package.
            this.stream = new DataInputStream(this.getClass().getResourceAsStream(filename));
    	}
    	catch (Exception e) {
    		CEngine.showError("Can't open pack '" + filename + "': " + e);
    	}
    	
    	// read files count
    	try {
    		// readInt reads four bytes, most significant first.
    		this.fileCount = this.stream.readInt();
    	}
    	catch (IOException e) {
    		CEngine.showError("Can't read num of files in pack: "+e);
    	}

    	this.currentIndex = 0;    		
		// Counts above 1000 are reported as an error.
		if (this.fileCount > 1000) {
			CEngine.showError("To big files num: "+this.fileCount);
		}
    		
		System.out.println("ok: "+this.fileCount+" files");
    }
    
    public final void close() {
    	System.out.print("Closing pack... ");

    	try {
    		this.stream.close();
    		this.stream = null;
    		System.gc();
    	}
    	catch (IOException e) {
    		CEngine.showError("Can't close pack: " + e);
    	}

    	System.out.println("ok.");
    }
    
    public final boolean readNext() {
    	// Returns false without touching the stream once every counted entry has been read.
    	if (this.currentIndex >= this.fileCount) {
    		return false;
    	}
    	
    	// read name length and file size
    	try {
    		// The data length is read before the name bytes, so each header takes eight bytes.
    		this.nameLength = this.stream.readInt();
    		this.dataLength = this.stream.readInt();
    		
    		if (this.nameLength > 255) {
    			CEngine.showError("To big name len: "+this.nameLength);
    		}
    	}
    	catch (IOException e) {
    		CEngine.showError("Can't read next ("+this.currentIndex+") header from pack: "+e);
    	}
    	
    	byte[] bName = null;
    	try {
    		bName = new byte[this.nameLength];
    	}
    	catch (OutOfMemoryError e) {
    		CEngine.showError("Can't allocate " + this.nameLength + " bytes for namelen: " + e);
    	}
    	
    	try {
    		this.stream.readFully(bName);
    	}
    	catch (IOException e) {
    		CEngine.showError("Can't read name from pack: " + e);
    	}
    	
    	// Bytes are decoded with the platform default encoding.
    	this.name = new String(bName);
    	
    	// read file data
    	try {
    		this.data = new byte[this.dataLength];
    	}
    	catch (OutOfMemoryError e) {
    		CEngine.showError("Can't allocate " + this.dataLength + " bytes for '" + this.name + "': " + e);
    	}
    	
    	try {
    		this.stream.readFully(this.data);
    	}
    	catch (IOException e) {
    		CEngine.showError("Can't read data for '" + this.name + "' from pack: " + e);
    	}
    	
    	// Counts the entry only after its data has been read.
    	this.currentIndex++;
    	return true;
    }

}
