/*
 * Stores strings as records in one MIDP record store named "db_1" and reads them back. open must
 * run first, because every other method uses the store it assigns. Each operation catches any
 * exception, prints it to standard error and returns a fallback (0 or an empty string) rather than
 * throwing. Strings are converted to and from bytes with the platform default encoding.
 */
import javax.microedition.rms.RecordStore;

public final class RmsStore {

	private RecordStore recordStore = null;


    public final void open() {
                try {
            // Passing true creates the store if it does not exist yet.
            recordStore = RecordStore.openRecordStore("db_1", true);
        } catch (Exception e) {
                    logError(e.toString());
        }
    }
    
    public final void close(){
                try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
	     logError(e.toString());
        }
    }
    
    public final int getRecordCount() {
                try {
            return recordStore.getNumRecords();
        } catch (Exception e) {
        	logError(e.toString());
        }
		return 0;
    }


    public final int addRecord(String s) {
        byte bytes[] = s.getBytes();
        try {
            return recordStore.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
	        logError(e.toString());
        }
        // On failure 0 is returned, which never names a real record because RMS record IDs start
        // at 1.
        return 0;
    }
    
    
    public final void updateRecord(String s, int recordId) {
        byte bytes[] = s.getBytes();
        try {
             recordStore.setRecord(recordId, bytes, 0, bytes.length);
    	} catch (Exception e) {
                logError(e.toString());
        }
    }

    public final String readRecord(int recordId) {
       	// If reading fails, length stays 0 and an empty string is returned instead of null.
       	byte[] data = new byte[5];
		int length = 0;
		try{
			// The buffer is sized to the record's current size, so getRecord fills it exactly and
			// returns the byte count used below.
			data=new byte[recordStore.getRecordSize(recordId)];
			length=recordStore.getRecord(recordId, data, 0);
		}catch(Exception e) {
			logError(e.toString());
		}
		return new String(data, 0, length);
    }

    private static void logError(String msg) {
		System.err.println("Msg: " + msg);
    }

}
