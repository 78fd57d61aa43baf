/*
 * Persists the game settings as one eight-byte record in the MIDP record store named options. The
 * settings live in static fields, so every instance and the rest of the program share one copy;
 * load and save only move them between memory and the store. load starts from resetDefaults, so a
 * failure leaves the defaults in place. save rebuilds the store from scratch so that the record is
 * again number 1, the one load reads.
 */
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
	public static boolean soundOn;
	public static boolean musicOn;
	public static boolean vibrationOn;
	public static byte savedLevel;
	public static boolean hasPistol;
	public static boolean hasGun;
	public static boolean subtitles;
	public static boolean limitFps;

	public OptionsStore()
	{
		resetDefaults();
	}

	public final void resetDefaults()
	{
		soundOn = false;
		musicOn = false;
		vibrationOn = false;
		savedLevel = 0;
		hasPistol = false;
		hasGun = false;
		// The defaults turn sound, music and vibration off, set no weapons and level 0, and turn
		// subtitles and the frame limit on.
		subtitles = true;
		limitFps = true;
	}

	public final void load()
	{
		resetDefaults();

		try
		{
			System.out.println("Loading options... ");
			// With createIfNecessary false, a missing store throws a RecordStoreException that
			// lands in the outer catch, so the defaults are kept.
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
				// as true; savedLevel is kept as a raw signed byte.
				soundOn = (dis.readByte() > 0);
				musicOn = (dis.readByte() > 0);
				vibrationOn = (dis.readByte() > 0);
				savedLevel = dis.readByte();
				hasPistol = (dis.readByte() > 0);
				hasGun = (dis.readByte() > 0);
				subtitles = (dis.readByte() > 0);
				limitFps = (dis.readByte() > 0);
			}
			catch (IOException e)
			{
				// A record shorter than eight bytes throws EOFException partway through. The
				// fields already read are then discarded by a full reset.
				resetDefaults();
			}
			try
			{
				dis.close();
				bis.close();
			}
			catch (IOException e)
			{
				CEngine.showError("ERR: close ex: " + e);
			}

			store.closeRecordStore();
			System.out.println("done.");

		}
		catch (RecordStoreException e)
		{
			System.out.println("not found");
			System.out.println("ERR: openRecordStore: " + e);
			// An open store without its first record stays open unless closed here.
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException ignored) {}
		}
	}

	public final void save()
	{
		System.out.println("Saving options... ");
		try
		{
			// Deleting first means the new store's first addRecord gets ID 1, the record load asks
			// for. If the store is missing, this step only logs and the save goes on.
			RecordStore.deleteRecordStore("options");
			System.out.println("deleted old... ");
		}
		catch (RecordStoreException e)
		{
			System.out.println("old not found... ");
			System.out.println("ERR: deleteRecordStore: " + e);
		}

		try
		{
			System.out.println("saving... ");
			store = RecordStore.openRecordStore("options", true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			byte[] bytes = null;

			try
			{
				dos.writeByte(soundOn ? 1 : 0);
				dos.writeByte(musicOn ? 1 : 0);
				dos.writeByte(vibrationOn ? 1 : 0);
				// writeByte keeps the low eight bits, so the signed savedLevel reads back
				// unchanged through load.
				dos.writeByte(savedLevel);
				dos.writeByte(hasPistol ? 1 : 0);
				dos.writeByte(hasGun ? 1 : 0);
				dos.writeByte(subtitles ? 1 : 0);
				dos.writeByte(limitFps ? 1 : 0);
				dos.flush();

				bytes = bos.toByteArray();
			}
			catch (IOException e)
			{
				CEngine.showError("ERR: can't save int: " + e);
			}

			store.addRecord(bytes, 0, bytes.length);


			try
			{
				dos.close();
				bos.close();
			}
			catch (IOException e)
			{
				CEngine.showError("ERR: can't close stream: " + e);
			}

			store.closeRecordStore();
			System.out.println("done.");
		}
		catch (RecordStoreException e)
		{
			CEngine.showError("ERR: openRecordStore: " + e);
			// A failed addRecord leaves the store open.
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException ignored) {}
		}
	}
}
