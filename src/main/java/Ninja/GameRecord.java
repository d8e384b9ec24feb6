/*
 * Keeps strings in a named RMS record store, which the constructor opens or creates; each record
 * holds one string written with writeUTF. AddRecord appends a new record. LoadRecord and
 * UpdateRecord read or overwrite the record whose ID is one below getNextRecordID, which is the
 * most recently added one. Errors are logged and swallowed, and if opening fails the store field
 * stays null.
 */
package Ninja;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameRecord 
{
	private RecordStore pRecord = null;

	public GameRecord(String strRecord) 
	{
		try 
		{
			pRecord = RecordStore.openRecordStore(strRecord, true);
		} 
		catch (RecordStoreException e) 
		{
			System.out.println("[RMS] " + e);
			e.printStackTrace();
		}
	}
	
	public void AddRecord(String strRecord) 
	{
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		DataOutputStream dataOutStream = new DataOutputStream(byteOutStream);

		try 
		{
			// writeUTF writes a two-byte length first, so "AB" becomes the 4 bytes 00 02 41 42.
			dataOutStream.writeUTF(strRecord);
		} 
		catch (IOException e) 
		{
			System.out.println(e);
			e.printStackTrace();
		}

		byte[] record = byteOutStream.toByteArray();
		try 
		{
			pRecord.addRecord(record, 0, record.length);
		}
		catch (RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public void CloseRecord() 
	{
		try 
		{
			pRecord.closeRecordStore();
		}
		catch (RecordStoreException e) 
		{
			System.out.println("[RMS] " + e);
			e.printStackTrace();
		}
	}

	public int GetTotalRecord() 
	{
		int iNumRecord = 0;

		try 
		{
			iNumRecord = pRecord.getNumRecords();
		} 
		catch (Exception e) {}

		return iNumRecord;
	}
	
	public String LoadRecord()
	{
		byte[] recData = null;

		try 
		{
			int nextRecordID = pRecord.getNextRecordID();

			// Record IDs start at 1, so after three adds the next ID is 4 and record 3 is read.
			recData = pRecord.getRecord(nextRecordID - 1);
		} 
		catch (RecordStoreException e) 
		{
			System.out.println(e);
			e.printStackTrace();
		}

		ByteArrayInputStream byteInStream = new ByteArrayInputStream(recData);
		DataInputStream dataInStream = new DataInputStream(byteInStream);

		String strRecord = "";
		
		try 
		{
			// If decoding fails, the empty string set above is returned.
			strRecord = dataInStream.readUTF();
		} 
		catch (Exception e) 
		{
			System.out.println(e);
			e.printStackTrace();
		}
		
		return strRecord;
	}

	public void UpdateRecord(String strRecord)
	{
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		DataOutputStream dataOutStream = new DataOutputStream(byteOutStream);

		try 
		{
			dataOutStream.writeUTF(strRecord);
		} 
		catch (IOException e) 
		{
			System.out.println(e);
			e.printStackTrace();
		}

		byte[] record = byteOutStream.toByteArray();
		try 
		{
			int nextRecordID = pRecord.getNextRecordID();
			
			// On an empty store this targets ID 0, which setRecord rejects, so AddRecord must run
			// first to create the record.
			pRecord.setRecord(nextRecordID - 1, record, 0, record.length);
		}
		catch (RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}
}
