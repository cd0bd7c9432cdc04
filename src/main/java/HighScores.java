/*
 * Keeps a high-score table sorted by descending score, stores it as one record per entry in the
 * record store "dmania.hsc", and draws it. The constructor loads the stored records and falls back
 * to six zero-score entries, so the table is never empty. submitScore changes only the table in
 * memory, matching the name from the name form without regard to case, and save writes the table
 * back. Every insertion goes through insertSorted, which keeps the highest score at index 0.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores
{
	private PlayerNameForm nameForm;
	private Vector entries;
	private Font font;
	private int screenWidth;
	private int screenHeight;
	
	public HighScores (PlayerNameForm form, int width, int height, Font font)
	{
		nameForm = form;
		this.font = font;
		screenWidth = 240;
		screenHeight = 320;

		entries = new Vector ();
		// A false result, or an empty store such as one just created on first run, falls through
		// to the defaults below.
		if (load () && entries.size () > 0)
			return;
		
		entries.removeAllElements ();
		entries.addElement (new ScoreEntry ("Noname", 0));
		entries.addElement (new ScoreEntry ("Noname", 0));
		entries.addElement (new ScoreEntry ("Noname", 0));
		entries.addElement (new ScoreEntry ("Noname", 0));
		entries.addElement (new ScoreEntry ("Noname", 0));
		entries.addElement (new ScoreEntry ("Noname", 0));
	}
	
	private boolean load ()
	{
		RecordStore recordStore = null;
		RecordEnumeration recordEnum = null;
		boolean ok = true;
		
		try {
			recordStore = RecordStore.openRecordStore ("dmania.hsc", true);
		} catch (RecordStoreException ex) { System.out.println (ex); ex.printStackTrace (); ok = false; }
		try {
			recordEnum = recordStore.enumerateRecords (null, null, false);
		} catch (RecordStoreException ex) { System.out.println (ex); ex.printStackTrace (); ok = false; }
		
		// Records come back in enumeration order, not score order, so each one is placed with
		// insertSorted rather than appended.
		entries.removeAllElements ();
		try {
			while (recordEnum.hasNextElement ()) {
				int id = recordEnum.nextRecordId ();
				byte[] rec = recordStore.getRecord (id);
				ByteArrayInputStream stream = new ByteArrayInputStream (rec);
				DataInputStream reader = new DataInputStream (stream);
				// Each record holds a UTF name followed by an int score, the layout save writes; a
				// short record sets ok to false but the loop goes on to the rest.
				try { insertSorted (new ScoreEntry (reader.readUTF (), reader.readInt ())); }
				catch (	EOFException ex) { System.out.println (ex); ex.printStackTrace (); ok = false; }
			}
		} catch (RecordStoreException ex) { System.out.println (ex); ex.printStackTrace (); ok = false; }
		  catch (IOException ex) { System.out.println (ex); ex.printStackTrace (); ok = false; }
		
		try {
			recordStore.closeRecordStore ();
		} catch (RecordStoreException ex) { System.out.println (ex); ex.printStackTrace (); ok = false; }
		
		return ok;
		
	}
	
	public final void save ()
	{
		RecordStore recordStore = null;
		RecordEnumeration recordEnum = null;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream ();
		DataOutputStream writer = new DataOutputStream (byteStream);
		
		try {
			recordStore = RecordStore.openRecordStore ("dmania.hsc", true);
		} catch (RecordStoreException ex) { System.out.println (ex); ex.printStackTrace (); }
		try {
			recordEnum = recordStore.enumerateRecords (null, null, false);
		} catch (RecordStoreException ex) { System.out.println (ex); ex.printStackTrace (); }
		// Every existing record is deleted first, so old entries are not left next to the newly
		// written ones.
		try {
			while (recordEnum.hasNextElement ()) {
				int id = recordEnum.nextRecordId ();
				try { recordStore.deleteRecord (id); }
				catch (RecordStoreException ex) { System.out.println (ex); ex.printStackTrace (); }
			}
		} catch (RecordStoreException ex) { System.out.println (ex); ex.printStackTrace (); }
		
		for (int i = 0; i < entries.size (); i++) {
			ScoreEntry entry = (ScoreEntry)entries.elementAt (i);
			try
			{
				writer.writeUTF (entry.name);
				writer.writeInt (entry.score);
				writer.flush ();
			}
			catch (IOException ex) { System.out.println (ex); ex.printStackTrace (); }
			
			byte[] rec = byteStream.toByteArray ();
			try
			{
				recordStore.addRecord (rec, 0, rec.length);
				// Clearing the buffer makes the next entry start a new record instead of being
				// appended to this one's bytes.
				byteStream.reset ();
			}
			catch (RecordStoreException ex) { System.out.println (ex); ex.printStackTrace (); }
		}
		
		try {
			recordStore.closeRecordStore ();
		} catch (RecordStoreException ex) { System.out.println (ex); ex.printStackTrace (); }
	}
	
	public final void submitScore (int score)
	{
		ScoreEntry entry = new ScoreEntry (nameForm.getPlayerName (), score);
		// A player already in the table keeps a single entry, replaced only by a strictly higher
		// score; one element is removed for each one inserted, so the size stays the same.
		int index = indexOfPlayer ();
		
		if (index != -1)
		{
			ScoreEntry compare = (ScoreEntry)entries.elementAt (index);
			if (entry.score > compare.score)
			{
				entries.removeElementAt (index);
				insertSorted (entry);
			}
		}
		else
		{
			// A new name must beat the last, lowest entry; it is inserted and then the last
			// element is dropped, so a table of six stays at six.
			ScoreEntry lowestScore = (ScoreEntry)entries.elementAt (entries.size () - 1);
			if (entry.score > lowestScore.score)
			{
				insertSorted (entry);
				entries.removeElementAt (entries.size () - 1);
			}
		}
	}
	
	private void insertSorted (ScoreEntry entry)
	{
		Enumeration enumeration = entries.elements ();
		
		while (enumeration.hasMoreElements ())
		{
			ScoreEntry compare = (ScoreEntry)enumeration.nextElement ();
			// The entry goes before the first strictly lower score, so ties land after existing
			// equal scores: inserting 30 into 50, 30, 10 gives 50, 30, 30, 10.
			if (compare.score < entry.score)
			{
				entries.insertElementAt (entry, entries.indexOf (compare));
				return;
			}
		}
		
		entries.addElement (entry);
	}
	
	public final int indexOfPlayer ()
	{
		// Both names are upper-cased so the match ignores case; the first matching index is
		// returned, or -1.
		String name = nameForm.getPlayerName ().toUpperCase ();
		
		for (int i = 0; i < entries.size (); i++)
		{
			ScoreEntry entry = (ScoreEntry)entries.elementAt (i);
			String compare = entry.name.toUpperCase ();
			if (name.compareTo (compare) == 0)
				return i;
		}
		
		return -1;
	}
	
	public final int getTopScore ()
	{
		// The table is sorted descending and never empty after construction, so element 0 holds
		// the highest score.
		ScoreEntry top = (ScoreEntry)entries.elementAt (0);
		return top.score;
	}
	
	public final void paint (Graphics g)
	{
		String title = Strings.getString (Strings.HIGHSCORES);
		
		int headerRows = 2;
		int rows = entries.size () + headerRows;
		// Block height is the font height for every row plus 3 pixels between rows; the two header
		// rows cover the title and a blank line. Example: six entries and a 16-pixel font give 8
		// rows, 128 + 21 = 149 pixels, so top = (320 - 149) / 2 = 85.
		int space = font.getHeight () * rows + 3 * (rows - 1);
		int top = (screenHeight - space) / 2;
		
		g.setFont (font);
		int left = (screenWidth - font.stringWidth (title)) / 2;
		g.setColor (64, 64, 64);
		// Each string is drawn twice, dark and then lighter one pixel down and right, which gives
		// a shadowed look.
		g.drawString (title, left, top, Graphics.TOP | Graphics.LEFT);
		g.setColor (128, 128, 128);
		g.drawString (title, left+1, top+1, Graphics.TOP | Graphics.LEFT);
		
		top += 2 * font.getHeight () + 3;
		// Column width is set by a fixed sample name-and-score string: names align left at left,
		// and scores align right at right.
		left = ((screenWidth - font.stringWidth ("Alex Marlow   9999")) / 2);
		int right = left + font.stringWidth ("Alex Marlow   9999");
		
		String playerName = nameForm.getPlayerName ().toUpperCase ();
		for (int i = 0; i < entries.size (); i++)
		{
			ScoreEntry entry = (ScoreEntry)entries.elementAt (i);
			String compare = entry.name.toUpperCase ();
			
			// The current player's row uses white instead of grey for the top layer.
			if (playerName.compareTo (compare) == 0) {
				g.setColor (64, 64, 64);
				g.drawString (entry.name, left, top, Graphics.TOP | Graphics.LEFT);
				g.setColor (255, 255, 255);
				g.drawString (entry.name, left+1, top+1, Graphics.TOP | Graphics.LEFT);
				String score = Integer.toString (entry.score);
				g.setColor (64, 64, 64);
				g.drawString (score, right - font.stringWidth (score), top, Graphics.TOP | Graphics.LEFT);
				g.setColor (255, 255, 255);
				g.drawString (score, (right - font.stringWidth (score)) + 1, top+1, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setColor (64, 64, 64);
				g.drawString (entry.name, left, top, Graphics.TOP | Graphics.LEFT);
				g.setColor (128, 128, 128);
				g.drawString (entry.name, left+1, top+1, Graphics.TOP | Graphics.LEFT);
				String score = Integer.toString (entry.score);
				g.setColor (64, 64, 64);
				g.drawString (score, right - font.stringWidth (score), top, Graphics.TOP | Graphics.LEFT);
				g.setColor (128, 128, 128);
				g.drawString (score, (right - font.stringWidth (score) + 1), top+1, Graphics.TOP | Graphics.LEFT);
			}
			
			top += font.getHeight () + 3;			
		}
	}
}
