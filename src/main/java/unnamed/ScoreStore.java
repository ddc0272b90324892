/*
 * Holds a three-slot high-score table of names and scores and stores it in the record store named
 * BomberScore, one record per entry, each a UTF name followed by an int score. open must run
 * before the record methods: it opens or creates the store and sets up the enumeration, the read
 * buffer and the write streams that addEntry, updateEntry and loadEntries reuse. close releases
 * them, and getInstance hands out the one shared instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ScoreStore {

	private static ScoreStore instance;

	private RecordStore store;

	private RecordEnumeration enumerator;

	private byte buffer[];

	private ByteArrayInputStream inputStream;

	private DataInputStream dataIn;

	private ByteArrayOutputStream outputBuffer;

	private DataOutputStream dataOut;

	public String names[];

	public int scores[];

	private ScoreStore() {

		store = null;
		enumerator = null;
		buffer = null;
		inputStream = null;
		dataIn = null;
		outputBuffer = null;
		dataOut = null;
		names = null;
		scores = null;
		resetDefaults();
	}

	private final void resetDefaults() {

		// These defaults fill the table until loadEntries overwrites slots from stored records.
		names = new String[3];
		scores = new int[3];
		names[0] = "AAA";
		names[1] = "AAA";
		names[2] = "AAA";
		scores[0] = 100;
		scores[1] = 100;
		scores[2] = 100;
	}

	public static final ScoreStore getInstance() {

		if(instance == null)
			instance = new ScoreStore();
		return instance;
	}

	public final void open() {

		try {
			store = RecordStore.openRecordStore("BomberScore", true);
			if(store != null)
				enumerator = store.enumerateRecords(null, null, true);
			// Twelve bytes fit a record whose name encodes to at most six bytes: a 2-byte UTF
			// length, 6 name bytes and a 4-byte int. RecordStore.getRecord throws if a record is
			// larger.
			buffer = new byte[12];
			inputStream = new ByteArrayInputStream(buffer);
			dataIn = new DataInputStream(inputStream);
			outputBuffer = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(outputBuffer);
			return;
		}
		catch(RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public final void close() {

		try {
			store.closeRecordStore();
			enumerator.destroy();
			inputStream.close();
			dataIn.close();
			outputBuffer.close();
			dataOut.close();
			return;
		}
		catch(RecordStoreException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	public final void addEntry(String name, int score) {

		if(store == null || name == null)
			return;
		try {
			dataOut.writeUTF(name);
			dataOut.writeInt(score);
			dataOut.flush();
			// The bytes written since the last reset form one record, and the reset below empties
			// the buffer for the next one.
			byte record[] = outputBuffer.toByteArray();
			store.addRecord(record, 0, record.length);
			outputBuffer.reset();
			return;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final void updateEntry(int recordId, String name, int score) {

		if(store == null || name == null)
			return;
		try {
			dataOut.writeUTF(name);
			dataOut.writeInt(score);
			dataOut.flush();
			byte record[] = outputBuffer.toByteArray();
			// Overwrites an existing record; given the slot mapping in loadEntries, slot i is
			// record id i + 1.
			store.setRecord(recordId, record, 0, record.length);
			outputBuffer.reset();
			return;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final void loadEntries() {

		if(store == null || names == null || scores == null)
			return;
		try {
			int i = 0;
			// record ids start at 1 and map to the table slots
			while(enumerator.hasNextElement() && i < 3) {
				int recordId = enumerator.nextRecordId();
				store.getRecord(recordId, buffer, 0);
				names[recordId - 1] = dataIn.readUTF();
				scores[recordId - 1] = dataIn.readInt();
				i++;
				// Rewinds the stream to the start of the buffer so the next record is read from
				// offset 0.
				inputStream.reset();
			}

			return;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final void save() {

		// The table in memory is reset to defaults, and the three defaults are written only into
		// an empty store; existing records stay as they are, and the store is closed again at the
		// end.
		resetDefaults();
		if(store == null)
			open();
		if(store == null)
			return;
		try {
			if(store.getNumRecords() == 0)
				for(int i = 0; i < 3; i++)
					addEntry(names[i], scores[i]);

		}
		catch(RecordStoreNotOpenException e) {
			e.printStackTrace();
		}
		close();
	}
}
