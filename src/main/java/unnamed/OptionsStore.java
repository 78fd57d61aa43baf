package unnamed;

import env.CEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class OptionsStore
{

	private RecordStore store = null;
	/**
	 * Static settings shared by every instance; constructing another OptionsStore resets them all.
	 */
	public static boolean musicOn;
	public static boolean sfxOn;
	public static boolean vibrationOn;
	public static byte difficulty;
	public static boolean showHints;
	public static boolean fullscreen;
	public static boolean subtitles;
	public static boolean autoSave;

	public OptionsStore()
	{
		resetDefaults();
	}

	public final void resetDefaults()
	{
		musicOn = false;
		sfxOn = false;
		vibrationOn = false;
		difficulty = 0;
		showHints = false;
		fullscreen = false;
		subtitles = true;
		autoSave = true;
	}

	public final void load()
	{
		// Defaults first, so a missing or unreadable store leaves every option at its default.
		resetDefaults();

		try
		{
			System.out.println("Loading options... ");
			store = RecordStore.openRecordStore("options", false);
			if (store == null)
			{
				CEngine.showError("ERR: recordStore==null");
				return;
			}

			byte[] bytes = store.getRecord(1); // record IDs start at 1, not 0
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bis);

			try
			{
				// Layout is eight bytes in this order and must match save. Any positive byte reads
				// as true; difficulty is kept as a raw signed byte.
				musicOn = (dis.readByte() > 0);
				sfxOn = (dis.readByte() > 0);
				vibrationOn = (dis.readByte() > 0);
				difficulty = dis.readByte();
				showHints = (dis.readByte() > 0);
				fullscreen = (dis.readByte() > 0);
				subtitles = (dis.readByte() > 0);
				autoSave = (dis.readByte() > 0);
			}
			catch (IOException ex1)
			{
				new StringBuffer().append("ERR: can't read byte: ").append(ex1).toString();
				// Resets again so a read failing partway leaves no mix of loaded and default
				// values.
				resetDefaults();
			}
			try
			{
				dis.close();
				bis.close();
			}
			catch (IOException ex2)
			{
				CEngine.showError(new StringBuffer().append("ERR: close ex: ").append(ex2).toString());
			}

			store.closeRecordStore();
			System.out.println("done.");

		}
		catch (RecordStoreException ex3)
		{
			System.out.println("not found");
			System.out.println(new StringBuffer().append("ERR: openRecordStore: ").append(ex3).toString());
			// An open store without its first record stays open unless closed here.
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException ex9) {}
		}
	}

	public final void save()
	{
		System.out.println("Saving options... ");
		try
		{
			// Deleting the whole store makes the next addRecord the first record of a new store,
			// ID 1, which load reads; a missing store is tolerated.
			RecordStore.deleteRecordStore("options");
			System.out.println("deleted old... ");
		}
		catch (RecordStoreException ex4)
		{
			System.out.println("old not found... ");
			System.out.println(new StringBuffer().append("ERR: deleteRecordStore: ").append(ex4).toString());
		}

		try
		{
			System.out.println("saving... ");
			store = RecordStore.openRecordStore("options", true);
			ByteArrayOutputStream bos = null;
			DataOutputStream dos = null;
			byte[] bytes = null;

			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			try
			{
				// Booleans are written as 1 or 0, read back by load as greater than 0.
				dos.writeByte(musicOn ? 1 : 0);
				dos.writeByte(sfxOn ? 1 : 0);
				dos.writeByte(vibrationOn ? 1 : 0);
				dos.writeByte(difficulty);
				dos.writeByte(showHints ? 1 : 0);
				dos.writeByte(fullscreen ? 1 : 0);
				dos.writeByte(subtitles ? 1 : 0);
				dos.writeByte(autoSave ? 1 : 0);
				dos.flush();

				bytes = bos.toByteArray();
			}
			catch (IOException ex5)
			{
				CEngine.showError(new StringBuffer().append("ERR: can't save int: ").append(ex5).toString());
			}

			store.addRecord(bytes, 0, bytes.length);


			try
			{
				dos.close();
				bos.close();
			}
			catch (IOException ex6)
			{
				CEngine.showError(new StringBuffer().append("ERR: can't close stream: ").append(ex6).toString());
			}

			store.closeRecordStore();
			System.out.println("done.");
		}
		catch (RecordStoreException ex8)
		{
			CEngine.showError(new StringBuffer().append("ERR: openRecordStore: ").append(ex8).toString());
			// A failed addRecord leaves the store open.
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException ex9) {}
		}
	}
}
