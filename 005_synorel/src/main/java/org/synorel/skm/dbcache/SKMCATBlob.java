/*
 * Loads one stored component by id, turns its compressed binary image into in-memory algorithm
 * data, and hands out its static data and fresh copies of its initial state. The constructor reads
 * a compressed BLOB and its expected uncompressed size from the database. Nothing is decoded until
 * `getStaticData` or `getInitialStateData` first asks for it. `inflateAndLoad` then inflates the
 * bytes and parses the image in a fixed section order into one `AISAlgorithmStaticData` and one
 * `AISAlgorithmStateData`. It keeps the state only as Java-serialized bytes, so each later request
 * deserializes an independent copy. The static helpers decode little-endian ints, shorts, longs,
 * floats, doubles and booleans, and fill whole arrays from a `ByteArrayInputStream`.
 */
package org.synorel.skm.dbcache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.Inflater;

import oracle.sql.BLOB;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90Exception;

public class SKMCATBlob implements Serializable, CATBlob
{
	// CAT Data
	private int uncompressedSize;
	/**
	 * Set once in the constructor and used for the lookup, for error messages and for
	 * case-insensitive matching.
	 */
	private String componentId;
	/**
	 * Filled by `loadFromDatabase` and set to null once parsing succeeds. Null therefore means
	 * either not loaded or already inflated.
	 */
	private byte[] compressedBytes;

	/**
	 * Java-serialized snapshot of the parsed state. `getInitialStateData` deserializes it on each
	 * call, so callers can change their copy without touching the next caller's.
	 */
	private byte[] serializedStateData;

	/**
	 * Stays null until the first lazy load. After that it holds the parsed static data for the
	 * life of the object.
	 */
	private AISAlgorithmStaticData staticData;
	/**
	 * Used only during parsing as the target of the read methods. `inflateAndLoad` serializes it
	 * and then sets it back to null.
	 */
	private AISAlgorithmStateData stateData;

	/**
	 * Every exception from the database load reaches the caller as `SKM90DataFormatException`,
	 * including `SKM90DataNotFoundException` and a bad size string. The `Connection` is only used
	 * here; it is neither kept nor closed.
	 */
	public SKMCATBlob(Connection connection, String schemaName, String compnent_id) throws SKM90DataNotFoundException,  SKM90DataFormatException
	{
		componentId = new String(compnent_id);
		compressedBytes = null;
		staticData = null;
		stateData = null;
		uncompressedSize = 0;

		try
		{
			// If the query returns no row, this returns quietly with `compressedBytes` still null.
			// The failure then only surfaces on the first data request, as an exception from
			// `inflateAndLoad`.
			loadFromDatabase(connection, schemaName);
		}
		catch (Exception e)
		{
			throw new SKM90DataFormatException("Error loading CAT " + componentId + " : " + e.getMessage());
		}
	}
	public String getCatBlobComponentName()
	{
		return componentId;
	}
	/**
	 * Triggers the lazy inflate on first use. Later calls return the same `AISAlgorithmStaticData`
	 * instance to every caller.
	 */
	public AISAlgorithmStaticData getStaticData() throws SKM90Exception
	{
		if(staticData == null)
		{
			inflateAndLoad();
		}

		return staticData;
	}
	/**
	 * The null check is on `serializedStateData`, not `stateData`, because `stateData` is always
	 * null again after a successful load.
	 */
	public AISAlgorithmStateData getInitialStateData() throws SKM90Exception
	{
		if(serializedStateData == null)
		{
			inflateAndLoad();
		}

		try
		{
			// Deserializing a new object on each call gives every caller its own initial state.
			// Any failure here is rethrown as `SKM90Exception`.
			ByteArrayInputStream bais = new ByteArrayInputStream(serializedStateData);
			ObjectInputStream ois = new ObjectInputStream(bais);
			AISAlgorithmStateData stateData = (AISAlgorithmStateData)ois.readObject();
			bais.close();
			return stateData;
		}
		catch(Exception e)
		{
			throw new SKM90Exception("Unable to serialize CAT Data : " + e.getMessage());
		}
	}

	/**
	 * Runs at most once per successful load. It inflates, parses, then snapshots the state as
	 * serialized bytes.
	 */
	private void inflateAndLoad() throws SKM90Exception
	{
		byte[] inflatedBytes = null;

	    if(compressedBytes == null)
			throw new SKM90Exception("Attempt to inflate and load null AIS byte array for " + componentId);

	    // Passing `uncompressedSize` lets `inflate` size its buffer and reject a result whose
	    // length differs from the stored size.
	    inflatedBytes = inflate(compressedBytes, uncompressedSize);

		// Create the input stream from the inflated bytes
    	ByteArrayInputStream is = new ByteArrayInputStream(inflatedBytes);

    	// Load memory object
    	try
    	{
			loadFromStream(is);
    	}
    	catch(SKM90Exception e)
    	{
    		throw new SKM90Exception("Error unpacking cat byte stream " + componentId + " : " + e.getMessage());
    	}

		// The compressed bytes are released only after parsing succeeds. If the serialization
		// below then fails, a later call finds null here and throws instead of retrying.
		compressedBytes = null;

		// Reserialize for future use
		try
		{
			// `writeObject` requires `AISAlgorithmStateData` and everything it refers to to be
			// serializable. Otherwise the catch below clears the snapshot and throws.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);

			// Object stream stuff
			oos.writeObject(stateData);
			oos.flush();
			oos.close();

			// Final Blob Data byte array
			serializedStateData = bos.toByteArray();
		}
		catch(Exception e)
		{
			serializedStateData = null;
			throw new SKM90Exception("Unable to serialize State Data : " + e.getMessage());
		}

		// From here on the state exists only as `serializedStateData`.
		stateData = null;
	}

	/**
	 * Reads the first row of the query built by `SKMDbInterface`. Column 1 is an Oracle `BLOB`
	 * holding the compressed image and column 2 is the uncompressed size as text.
	 */
	private void loadFromDatabase(Connection connection, String schemaName) throws SKM90DataFormatException,  SKM90DataNotFoundException, SKM90Exception
	{
		String query;
		SKMDbInterface dbInterface = new SKMDbInterface();
		Statement stmt = null;
		ResultSet executeResult = null;
		try
		{
			query = dbInterface.buildBlobComponentQuery(schemaName, componentId);
			stmt = connection.createStatement();

			executeResult = stmt.executeQuery(query);
			// A missing row is not treated as an error here. The fields keep their null and zero
			// values.
			if ((null == executeResult) || !executeResult.next())
				return;

			// Get the internal byte data
			BLOB itemLoc = (BLOB) executeResult.getBlob(1);
			InputStream is = itemLoc.getBinaryStream();
			// The output stream starts at the BLOB's buffer size and the read buffer at its chunk
			// size. The copy loop below still handles any total length.
			ByteArrayOutputStream outs = new ByteArrayOutputStream(itemLoc.getBufferSize());
			byte[] binaryChunk = new byte[itemLoc.getChunkSize()];

			// get all the bytes out of the BLOB
			int bytesRead = -1;
			// Copies until the stream reports -1, writing only the `bytesRead` count, so a short
			// final chunk is handled correctly.
			while ((bytesRead = is.read(binaryChunk)) != -1)
			{
				outs.write(binaryChunk, 0, bytesRead);
			}
			is.close();
			outs.close();
			compressedBytes = outs.toByteArray();

			// Get the uncompressed size
			String uCompressed = executeResult.getString(2);
			// A non-numeric column value throws `NumberFormatException`. It is not caught here;
			// the constructor catch wraps it.
			uncompressedSize = new Integer(uCompressed).intValue();
		}
		catch(SQLException sqe)
		{
			throw new SKM90DataNotFoundException(sqe.getErrorCode() + ":" + sqe.getMessage());
		}
		catch(IOException ioe)
		{
			throw new SKM90DataNotFoundException("Byte Stream IO:" + ioe.getMessage());
		}
		finally
		{
			// The result set and statement are closed on every path, and errors during close are
			// ignored. The caller owns and closes the connection.
			if (executeResult != null)
			{
				try
				{
					executeResult.close();
				}
				catch (Exception e)
				{

				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{

				}
			}
		}
	}
	/**
	 * Case-insensitive match. For example, "abc" matches "ABC"; a null argument gives false.
	 */
	public boolean isComponentIdEqual(String compId)
	{
		return componentId.equalsIgnoreCase(compId);
	}

	/**
	 * Does one `Inflater.inflate` call into a buffer 20 bytes larger than the expected size. The
	 * result counts only if the inflated length equals `uncompressedSize` exactly. For example,
	 * with a size of 1000 the buffer holds 1020 bytes, so output of 1010 bytes fails the check and
	 * is not truncated.
	 */
	private byte[] inflate(byte[] dataToInflate, int uncompressedSize) throws SKM90DataFormatException
	{
		int decompressed_length;

		try
		{
			byte[] decompressed_buffer;
			byte[] decompressedData;
			Inflater decompresser = new Inflater();
			// The 20 spare bytes let oversized output show up as a length mismatch.
			decompressed_buffer = new byte[uncompressedSize + 20];
			decompresser.setInput(dataToInflate);
			decompressed_length = decompresser.inflate(decompressed_buffer);
			// Releases the inflater's native resources as soon as the single inflate call is done.
			decompresser.end();

			// Sanity check on uncompressed buffer end should match
			// the uncompressed size of the inflate buffer size and the uncompressed size
			if(decompressed_length != uncompressedSize)
				throw new SKM90DataFormatException("Mismatch in actual versus uncompressed size for component " + componentId);

		    decompressedData = null;
			// The buffer is copied into an exact-length array so the parser sees no trailing spare
			// bytes. A zero length leaves the result null.
			if(decompressed_length > 0)
			{
				decompressedData = new byte[decompressed_length];
				System.arraycopy(decompressed_buffer, 0, decompressedData, 0, decompressed_length);
			}

			return decompressedData;

		}
		catch (Exception e)
		{
			throw new SKM90DataFormatException("Error while uncompressing component " + componentId + " : " + e.getMessage());
		}

	}
	/**
	 * Sections are read in the order they appear in the image. Later array lengths come from
	 * counts read earlier, so the order of these calls must not change.
	 */
	private void loadFromStream(ByteArrayInputStream inpStream )
        throws SKM90Exception
    {
        // Both holders are replaced on every load, and a failed load clears them again.
        staticData = new AISAlgorithmStaticData();
        stateData = new AISAlgorithmStateData();

    	try
    	{
			// The CAT header and rand header come first, then AIS scalars and arrays, then CAT
			// scalars and arrays, and last the random-generator state. Any section's failure
			// replaces the message with a generic one and drops the cause.
			readCatHeader(inpStream);
			readRandHeader(inpStream);
			readAisData(inpStream);
			readAisArrays(inpStream);
			readCatData(inpStream);
			readCatArrays(inpStream);
			readRandState(inpStream);
    	}
    	catch(SKM90Exception exception)
    	{
    		staticData = null;
    		stateData = null;
    		throw new SKM90Exception(new String("Failed" + " loading cat file"));
    	}

    }
	/**********************************************************************************************
	*
	*	read the CAT Header Section with the data members in the order they appear in the file. Included the date and fliller strings.
	*	@param inpstream Byte Array Input Stream
	*
	*********************************************************************************************/
	private void readCatHeader(ByteArrayInputStream inpstream) throws SKM90Exception
	{
		try
		{
			// Three little-endian ints: size, version and validation.
			staticData.cHSize = readInt(inpstream);
			staticData.cHVersion = readInt(inpstream);
			staticData.cHValidation = readInt(inpstream);
			// The date and filler fields are filled to whatever length the holder's constructor
			// gave them, so those lengths set how many bytes this header consumes.
			readData(staticData.cHDate, inpstream);
			readData(staticData.cHFiller, inpstream);
		}
		catch(SKM90Exception exception)
		{
			throw new SKM90Exception(new String("Failure while loading CAT array data" + exception.toString()));
		}


	}
	/**
	 * Reads ten ints. The first seven are counts and settings kept in the static data;
	 * `readCatArrays` uses the pool, theta, max-selection, true and element-expected counts as its
	 * array lengths. The last three go to the state.
	 */
	private void readCatData(ByteArrayInputStream inpstream) throws SKM90Exception
	{

		try
		{
			staticData.cVnpool = readInt(inpstream);
			staticData.cVntheta = readInt(inpstream);
			staticData.cVloft = readInt(inpstream);
			staticData.cVmaxnsel = readInt(inpstream);
			staticData.cVexpctltype = readInt(inpstream);
			staticData.cVntrue = readInt(inpstream);
			staticData.cVneleexp = readInt(inpstream);
			// Admission count, block number and `cViows` are per-run values, so they go to the
			// state holder, not the static one.
			stateData.cVnadm = 	readInt(inpstream);
			stateData.cVblockno = readInt(inpstream);
			stateData.cViows = 	readInt(inpstream);
		}
		catch(SKM90Exception exception)
		{
			throw new SKM90Exception(new String("Cat Data Read Failure"));
		}


	}
	/**
	 * Each array is allocated from a count read earlier and then filled completely, so a count
	 * that is too large makes the read run past the end and throw.
	 */
	private void readCatArrays(ByteArrayInputStream inpstream) throws SKM90Exception
	{
			int rVal =0;
			try 
			{

			    // Eight bytes per pool entry. For example, `cVnpool` = 10 gives an 80-byte array.
			    staticData.cAaccession  = new byte[staticData.cVnpool*8] ;
				rVal += readData(staticData.cAaccession, inpstream);

				stateData.cAseen       = new byte[staticData.cVnpool];
				rVal += readData(stateData.cAseen, inpstream);

			    staticData.cAtcol      = new double[staticData.cVntheta];
			    rVal += readData(staticData.cAtcol, inpstream);

		     	staticData.cAexprate   = new float[staticData.cVneleexp];
		     	rVal +=readData(staticData.cAexprate, inpstream);

			    staticData.cAtruet     = new double[staticData.cVntrue];
			    rVal +=readData(staticData.cAtruet, inpstream);

			    // The seven state arrays that follow are all sized by `cVmaxnsel` and read back to
			    // back in this order.
			    stateData.cAitemlist= new int[staticData.cVmaxnsel];
			    rVal +=readData(stateData.cAitemlist, inpstream);

			    stateData.cAstimlist= new int[staticData.cVmaxnsel];
		     	rVal +=readData(stateData.cAstimlist, inpstream);

			    stateData.cAiorg    = new int[staticData.cVmaxnsel];
			    rVal +=readData(stateData.cAiorg, inpstream);

			    stateData.cAreldev  = new double[staticData.cVmaxnsel];
			    rVal +=readData(stateData.cAreldev, inpstream);

			    stateData.cAdevnew  = new double[staticData.cVmaxnsel];
		     	rVal +=readData(stateData.cAdevnew, inpstream);

			    stateData.cAfk      = new double[staticData.cVmaxnsel];
			    rVal +=readData(stateData.cAfk, inpstream);

			    stateData.cAprobs   = new double[staticData.cVmaxnsel];
			    rVal +=readData(stateData.cAprobs, inpstream);

			    stateData.cAcumprob = new double[staticData.cVmaxnsel];
			    rVal +=readData(stateData.cAcumprob, inpstream);

			}
			catch(SKM90Exception exception)
			{
				throw new SKM90Exception(new String("Failure while loading CAT array data" + exception.toString()));
			}

	}
	/**
	 * Same layout as the CAT header: three ints followed by the date and filler fields, filled to
	 * their existing lengths.
	 */
	private void readRandHeader(ByteArrayInputStream inpstream) throws SKM90Exception
	{
		try
		{
			staticData.aHSize = readInt(inpstream);
			staticData.aHVersion = readInt(inpstream);
			staticData.aHValidation = readInt(inpstream);
			readData(staticData.aHDate, inpstream);
			readData(staticData.aHFiller, inpstream);
		}
		catch(SKM90Exception exception)
		{
			throw new SKM90Exception(new String("CatRand Data Read Failure" + exception.toString()));
		}

	}
	/**
	 * Reads the AIS scalar block field by field. The widths are mixed, so the order and type of
	 * each read must match the image exactly.
	 */
	private void  readAisData(ByteArrayInputStream inpstream) throws SKM90Exception
	{


		try
		{
			staticData.aVnpool = readInt(inpstream);
			staticData.aVnitemtest = readInt(inpstream);
			staticData.aVnexpected = readInt(inpstream);
			staticData.aVnconstraints = readInt(inpstream);
			staticData.aVnblks = readInt(inpstream);
			staticData.aVnnonbc = readInt(inpstream);
			staticData.aVntests = readInt(inpstream);
			staticData.aVnsetcon = readInt(inpstream);
			staticData.aVmandatory = readInt(inpstream);
			staticData.aVnsetstoadm = readInt(inpstream);
			stateData.aVnsetsadm =readInt(inpstream);
			stateData.aVnsetsfirst = readInt(inpstream);
			// One 8-byte little-endian double in the middle of the int fields.
			staticData.aVsetbalwt  = readDouble(inpstream);
			staticData.aVnbmap =  readInt(inpstream);
			staticData.aVsumntheta = readInt(inpstream);
			staticData.aVneleovlap = readInt(inpstream);
			stateData.aVfirstitem = readInt(inpstream);
			stateData.aVlastitem = readInt(inpstream);
			stateData.aVfirsttheta = readInt(inpstream);
			stateData.aVlasttheta = readInt(inpstream);
			staticData.aVErrorNumber = readInt(inpstream);
            // A 2-byte seed, so the fields after it are no longer 4-byte aligned.
            stateData.aVseed = readShort(inpstream);
			// One byte each; any non-zero byte reads as true.
			staticData.aVreusestims = readBoolean(inpstream);
			staticData.aVtgtscaled = readBoolean(inpstream);
	     	staticData.aVDeconstruct = readInt(inpstream);
			staticData.aVDeconMod = readInt(inpstream);
			staticData.aVfpdecon = readInt(inpstream);
			// Two fixed-size trailing blocks, filled to the lengths set when the holders were
			// constructed.
			readData(staticData.aVunused, inpstream);
			readData(staticData.bVFiller, inpstream);
	    }
		catch(SKM90Exception exception )
	    {
			throw new SKM90Exception(new String("Ais Data Read Failure"  + exception.toString()));
        }

	}

	/**
	 * Allocates and fills the AIS arrays from the counts read by `readAisData`. Products of two or
	 * three counts size the per-test and per-item tables.
	 */
	private void readAisArrays(ByteArrayInputStream inpstream) throws SKM90Exception
	{
			int rVal = 0;
			try
			{
				// One bit per pool item per test, rounded up to whole bytes. For example,
				// `aVnpool` = 10 and `aVntests` = 3 gives 30 bits and (30+7)/8 = 4 bytes.
				stateData.aAEligible = new byte[(staticData.aVnpool * staticData.aVntests + 7) / 8];
				rVal +=readData(stateData.aAEligible, inpstream);

				staticData.aAItemsetloc = new int[staticData.aVnpool];
				rVal +=readData(staticData.aAItemsetloc, inpstream);

				// One more slot than `aVnitemtest` per test. For example, 5 items and 2 tests
				// gives (5+1)*2 = 12 ints.
				stateData.aASelected = new int[(staticData.aVnitemtest + 1) * staticData.aVntests];
				rVal +=readData(stateData.aASelected, inpstream);

				stateData.aAnselected = new int[staticData.aVntests];
				rVal +=readData(stateData.aAnselected, inpstream);

				stateData.aATestDev = new double[staticData.aVntests];
				rVal +=readData(stateData.aATestDev, inpstream);

				staticData.aAbitmaps = new byte[staticData.aVnbmap * staticData.aVnpool];
				rVal +=readData(staticData.aAbitmaps, inpstream);

				staticData.aALowerBound = new int[staticData.aVnconstraints];
				rVal +=readData(staticData.aALowerBound, inpstream);

				staticData.aAUpperBound = new int[staticData.aVnconstraints];
				rVal +=readData(staticData.aAUpperBound, inpstream);

				staticData.aAbcWt = new double[staticData.aVnconstraints];
				rVal +=readData(staticData.aAbcWt, inpstream);

				staticData.aABalGrp = new int[staticData.aVnconstraints];
				rVal +=readData(staticData.aABalGrp, inpstream);

				stateData.aAnitemprop = new int[staticData.aVnconstraints * staticData.aVntests];
				rVal +=readData(stateData.aAnitemprop, inpstream);

				staticData.aAavgprop = new double[staticData.aVnconstraints];
				rVal +=readData(staticData.aAavgprop, inpstream);

				staticData.aASetConstraint = new int[staticData.aVnconstraints];
				rVal +=readData(staticData.aASetConstraint, inpstream);

				// Three ints per set constraint per test. For example, 4 set constraints and 2
				// tests gives 24 ints.
				stateData.aAsetconstat = new int[3 * staticData.aVnsetcon * staticData.aVntests];
				rVal +=readData(stateData.aAsetconstat, inpstream);

				staticData.aAblkstart = new int[staticData.aVnblks];
				rVal +=readData(staticData.aAblkstart, inpstream);

				staticData.aAblkend = new int[staticData.aVnblks];
				rVal +=readData(staticData.aAblkend, inpstream);

				staticData.aAntoselblk = new int[staticData.aVnblks];
				rVal +=readData(staticData.aAntoselblk, inpstream);

				staticData.aAiorder = new int[staticData.aVnblks];
				rVal +=readData(staticData.aAiorder, inpstream);

				stateData.aAnselectedblk = new int[staticData.aVnblks * staticData.aVntests];
				rVal +=readData(stateData.aAnselectedblk, inpstream);

				staticData.aAntheta = new int[staticData.aVnnonbc];
				rVal +=readData(staticData.aAntheta, inpstream);

				staticData.aAnbcWt = new double[staticData.aVnnonbc];
				rVal +=readData(staticData.aAnbcWt, inpstream);

				staticData.aAnbcLB = new double[staticData.aVsumntheta];
				rVal +=readData(staticData.aAnbcLB, inpstream);

				staticData.aAnbcUB = new double[staticData.aVsumntheta];
				rVal +=readData(staticData.aAnbcUB, inpstream);

				stateData.aATinfo = new double[staticData.aVsumntheta * staticData.aVntests];
				rVal +=readData(stateData.aATinfo, inpstream);

				staticData.aAavginfo = new double[staticData.aVsumntheta];
				rVal +=readData(staticData.aAavginfo, inpstream);

				// The largest table here: theta sum × pool size × non-bc count doubles. For
				// example, 3 × 10 × 2 gives 60 doubles, or 480 bytes of input.
				staticData.aAItmInfo = new double[staticData.aVsumntheta * staticData.aVnpool * staticData.aVnnonbc];
				rVal +=readData(staticData.aAItmInfo, inpstream);

				staticData.aAOvlaptbl = new int[staticData.aVneleovlap];
				rVal +=readData(staticData.aAOvlaptbl, inpstream);

				stateData.aAOvlapviol = new byte[staticData.aVnpool];
				rVal +=readData(stateData.aAOvlapviol, inpstream);

				stateData.aAworkcon = new int[staticData.aVnconstraints];
				rVal +=readData(stateData.aAworkcon, inpstream);

				stateData.aAworkinf = new double[staticData.aVsumntheta];
				rVal +=readData(stateData.aAworkinf, inpstream);

				stateData.aAwdimprv = new double[staticData.aVnpool*staticData.aVntests];
				rVal +=readData(stateData.aAwdimprv, inpstream);
			}
			catch(SKM90Exception exception)
			{
				throw new SKM90Exception(new String("Ais Data Read Failure"  + exception.toString()));
				
			}
			
	}
	/**
	 * The last section of the image holds the generator state: `cRu`, three doubles and three
	 * ints.
	 */
	private void readRandState(ByteArrayInputStream inpstream) throws SKM90Exception
	{
		try
		{
			// Reads exactly 97 elements into `cRu` through whichever `readData` overload matches
			// its type.
			readData(stateData.cRu,inpstream,97);
			stateData.cRc   = 	readDouble(inpstream);
			stateData.cRcd  = 	readDouble(inpstream);
			stateData.cRcm  = 	readDouble(inpstream);
			stateData.cRip  = 	readInt(inpstream);
			stateData.cRjp  = 	readInt(inpstream);
			stateData.cRlseed = readInt(inpstream);
		}
		catch(SKM90Exception exception)
		{
			throw new SKM90Exception(new String("CatRand Data Read Failure" + exception.toString()));
		}

	}
    /**
     * Fills the whole byte array and returns the count that `ByteArrayInputStream.read` reports.
     */
    public static int readData(byte[] outputbuff,ByteArrayInputStream inpstream) throws SKM90Exception
    {
		try
		{
			return readData(outputbuff,inpstream,outputbuff.length);
		}
		catch(SKM90Exception exception)
		{
			throw exception;
		}
	
    }
    /**
     * Throws only when the stream has no bytes left. If fewer than `znum` remain, it returns the
     * smaller count that was actually read.
     */
    public static int readData(byte[] outputbuff,ByteArrayInputStream inpstream,int znum)
        throws SKM90Exception
    {
		// `ByteArrayInputStream.read` returns -1 only when positioned at the end.
		int rVal = inpstream.read(outputbuff,0,znum);
		if(rVal == -1 )
			throw new SKM90Exception(new String("End of File"));
		else
			return rVal;
		
    }
	/**
	 * Reads `znum` little-endian ints into the start of the array. Running out of input, or a
	 * `znum` larger than the array, becomes `SKM90Exception`, and elements already read stay
	 * written.
	 */
	public static int readData(int[] outputbuff,ByteArrayInputStream inpstream,int znum) throws SKM90Exception
	{
		try
		{
			for(int i=0;i<znum;i++)
			{
				outputbuff[i] = readIntRaw(inpstream);
			}
     	}
        catch (EOFException e)
        {
        	throw new SKM90Exception(new String(e.toString()));
        }
        catch(ArrayIndexOutOfBoundsException ae)
        {
        	throw new SKM90Exception(new String(ae.toString()));
        }


		// The returned byte count is computed, not measured; it is always 4 × `znum` on success.
		return (znum * 4); // assume get all that is asked

	}
    public static int readData(int[] outputbuff,ByteArrayInputStream inpstream) throws SKM90Exception
    {
		try
		{
			return readData(outputbuff,inpstream,outputbuff.length);
		}
		catch(SKM90Exception  exception)
		{
			throw exception;
		}
	}
	/**
	 * Same contract as the int overload, with 8 bytes per element. For example, `znum` = 3
	 * consumes and reports 24 bytes.
	 */
	public static int readData(double[] outputbuff,ByteArrayInputStream inpstream,int znum) throws SKM90Exception
	{
		try
		{
			for(int i=0;i<znum;i++)
			{
				outputbuff[i] = readDoubleRaw(inpstream);
			}

        }
         catch (EOFException e )
        {
        	throw new SKM90Exception(new String(e.toString()));
        }
         catch(ArrayIndexOutOfBoundsException ae)
         {
        	 throw new SKM90Exception(new String(ae.toString()));
         }


		return (znum * 8); // assume get all that is asked

	}
    public static int readData(double[] outputbuff,ByteArrayInputStream inpstream ) throws SKM90Exception
    {
		try
	    {
    		return readData(outputbuff,inpstream,outputbuff.length);
    	}
    	catch(SKM90Exception exception)
    	{
    		throw exception;
    	}
   }

    /**
     * Same contract as the int overload, with each 4-byte little-endian word reinterpreted as a
     * float.
     */
    public static int readData(float[] outputbuff,ByteArrayInputStream inpstream,int znum)
        throws SKM90Exception
    {
		try
		{
			for(int i=0;i<znum;i++)
			{
				outputbuff[i] = readFloatRaw(inpstream);
			}

        }
        catch (EOFException e )
        {
        	throw new SKM90Exception(new String(e.toString()));
        }
        catch(ArrayIndexOutOfBoundsException ae)
        {
        	throw new SKM90Exception(new String(ae.toString()));
        }


        return (znum * 4); // assume get all that is asked

	}
    public static int readData(float[] outputbuff,ByteArrayInputStream inpstream) throws SKM90Exception
    {
    	try
		{
    	   return readData(outputbuff,inpstream,outputbuff.length);
   		}
		catch(SKM90Exception  exception)
		{
			throw exception;
		}
	
    }
	//   Read a boolean value (any non-zero byte is true) from the input stream.
	public static boolean readBoolean(ByteArrayInputStream istream)
	     throws SKM90Exception
	{

		// A single byte is read; -1 means the stream is at its end.
		int rVal = istream.read();
		if (rVal == -1)
	    	throw new SKM90Exception("End of File");
	    return ((rVal & 0xFF) > 0);
	}



	/**
	 * Wraps the little-endian int decoder and turns running out of input into `SKM90Exception`.
	 */
	public static int readInt(ByteArrayInputStream istream) throws SKM90Exception
	{
		try
		{
			return readIntRaw(istream);
		}
		catch (EOFException e)
		{
			throw new SKM90Exception(e.toString());
		}
	}

	//  Read a little-endian short value from the input stream.
	public static short readShort(ByteArrayInputStream istream) throws SKM90Exception
	{
		try
		{
			return readShortRaw(istream);
		}
		catch (EOFException e)
		{
			throw new SKM90Exception(e.toString());
		}
	}

	//    Read a little-endian long value from the input stream.
	public static long readLong(ByteArrayInputStream istream) throws SKM90Exception
	{
		try
		{
			return readLongRaw(istream);
		}
		catch (EOFException e)
		{
			throw new SKM90Exception(e.toString());
		}
	}

	//    Read a little-endian float value from the input stream.
	public static float readFloat(ByteArrayInputStream istream) throws SKM90Exception
	{
		try
		{
			return readFloatRaw(istream);
		}
		catch (EOFException e)
		{
			throw new SKM90Exception(e.toString());
		}
	}

	//     Read a little-endian double value from the input stream.
	public static double readDouble(ByteArrayInputStream istream) throws SKM90Exception
	{
		try
		{
			return readDoubleRaw(istream);
		}
		catch (EOFException e)
		{
			throw new SKM90Exception(e.toString());
		}
	}
	/**
	 * The low 32-bit word comes first, then the high word, each decoded little-endian.
	 */
	private static long readLongRaw ( ByteArrayInputStream inpstream )
        throws EOFException
    {
        try
        {
   	       // For example, bytes FF FF FF FF 00 00 00 00 give a low word of -1. Below that becomes
   	       // 4294967296 - 1 = 4294967295, and a high word of 0 leaves the long at 4294967295.
   	       int LBits = readIntRaw ( inpstream );
   	       long longBits = LBits ;
   	       // low word is treated as unsigned
   	       if (LBits < 0 )
   	       {
   	           // Adding 2^32 undoes sign extension, so the low word contributes its unsigned
   	           // value.
   	           longBits = ((long) 1 << 32) + LBits;
   	       }
   	       int RBits = readIntRaw( inpstream );
   	       // Because the high word is shifted by 32, a negative high word correctly makes the
   	       // whole long negative.
   	       longBits = longBits + (((long) RBits ) << 32 );
   	       return longBits;
        }
        catch ( EOFException e )
        {
         	throw e;
        }


    }




    /**
     * Reinterprets the bits of a little-endian int as an IEEE float, with no numeric conversion.
     */
    private static float readFloatRaw( ByteArrayInputStream inpstream )
        throws EOFException
    {
        try
        {
        return Float.intBitsToFloat( readIntRaw( inpstream ) );
        }
        catch ( EOFException e )
        {
        	throw e;
        }

    }
    /**
     * Reinterprets the 64 bits from `readLongRaw` as an IEEE double. The 8 bytes therefore run
     * from least to most significant.
     */
    private static double readDoubleRaw( ByteArrayInputStream inpstream )
        throws EOFException
    {
		try
		{
        	return Double.longBitsToDouble ( readLongRaw ( inpstream ) );
        }
        catch ( EOFException e )
        {
        	throw e;
        }

    }
    /**
     * Consumes four bytes even when it then throws at the end of the stream.
     */
    private static int readIntRaw ( ByteArrayInputStream instream ) throws EOFException
    {
        int b0 = instream.read();
        int b1 = instream.read();
        int b2 = instream.read();
        int b3 = instream.read();

        // `read` returns -1 at the end, and OR-ing the four values is negative if any one of them
        // is -1.
        if ( ( b0 | b1 | b2 | b3 ) < 0 )
        {
            throw new EOFException();
        }
        int result =
            ( b0 << 24 ) + ( b1 << 16 ) + ( b2 << 8 ) + ( b3 << 0 );

        // The first byte is the least significant. For example, bytes 01 00 00 00 give 1, and 00
        // 00 00 80 give `Integer.MIN_VALUE`.
        int rval = ( b3 << 24 ) + ( b2 << 16 ) + ( b1 << 8 ) + ( b0 << 0 );
        return rval;
    }
    /**
     * Reads two bytes, least significant first.
     */
    private static short readShortRaw( ByteArrayInputStream instream  )
        throws EOFException
    {
        int b0 = instream.read();
        int b1 = instream.read();
        if ( ( b0 | b1 ) < 0 )
        {
            throw new EOFException();
        }

        // For example, bytes 34 12 give 0x1234. The cast to short keeps the sign, so FF FF gives
        // -1.
        short rval = (short) ( ( b1 << 8 ) + ( b0 << 0 ) );
        return rval;
    }

}
