/*
 * Holds the settings of one audio item placed in an instruction box: a file name and a File built
 * from it, a volume, a numeric format code, and loop, media-control, autoplay and replay-count
 * values. The constructor hands all box layout values to InstructionBox and keeps the audio values
 * itself. getAudioDataFormat turns the format code into an AudioUtil format, and getDuration uses
 * that format to count PCM bytes. getDuration reads the file either through a given DataResolver
 * or, for the PCM code, straight from the working directory. equals and hashCode extend the
 * superclass versions with the audio fields.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import org.synorel.iset.audio.AudioUtil;
import org.synorel.iset.common.IsetUtil;
import org.synorel.isetviewer.tcs.FileDataResolver;

/**
 * This class deals with Audio File information.
 */
public class AudioFile extends InstructionBox
{
    private String audioFileName;
    private File audioFile;
    /**
     * The value 3 only holds until the constructor body runs, because the constructor always
     * replaces it with its n_Volume argument.
     */
    private int nVolume = 3;
    /**
     * This code is read by getAudioDataFormat. 19009, 19010 and 19001 each select a named format,
     * and every other code is treated as MP3.
     */
    private int nAudioFormat;
    private boolean bLoopable;
    private boolean bMediaControls;
    private boolean autoPlay;
    private int replayCount;

    public AudioFile(String     strAudioFileName,
                     int        n_Volume,
                     int        n_AudioFormat,
                     boolean    b_Loopable,
                     boolean    b_MediaControls,
                     boolean    b_AutoPlay,
                     int        n_replayCount,
                     int        n_id,
                     Vector   ar_vInstructionData,
                     Color      c_ForeColor,
                     Color      c_BackColor,
                     ItemFont   ift_Font,
                     boolean    b_Enabled,
                     int        n_x0,
                     int        n_y0,
                     Color      c_BorderColor,
                     int        n_Width,
                     int        n_Height,
                     float      n_MarginLeft,                // left, right, top, and bottom margins
                     float      n_MarginTop,
                     float      n_MarginRight,
                     float      n_MarginBottom,
                     boolean    b_BorderTransparent,
                     boolean    b_BackgroundTransparent,
                     boolean    b_DropShadow,
                     boolean    b_BorderVisibility,
                     float      n_CornerRoundX,
                     float      n_CornerRoundY,
                     int        n_MinimumWidth,
                     int        n_MinimumHeight,
                     String     str_Instruction)
    {
        super(n_id, ar_vInstructionData,
              c_ForeColor, c_BackColor, ift_Font, b_Enabled,
              n_x0, n_y0, c_BorderColor,
              n_Width, n_Height, n_MarginLeft, n_MarginTop, n_MarginRight, n_MarginBottom,
              b_BorderTransparent, b_BackgroundTransparent, b_DropShadow,
              b_BorderVisibility, n_CornerRoundX, n_CornerRoundY,
              n_MinimumWidth, n_MinimumHeight, str_Instruction);
        audioFileName = strAudioFileName;
        // new File throws NullPointerException for a null name. A null file name therefore fails
        // here during construction, rather than later in equals or getDuration.
        audioFile = new File(audioFileName);
        nVolume = n_Volume;
        nAudioFormat = n_AudioFormat;
        bLoopable = b_Loopable;
        bMediaControls = b_MediaControls;
        this.autoPlay = b_AutoPlay;
        this.replayCount = n_replayCount;
    }

    public String getAudioFileName()
    {
        return audioFileName;
    }

    /**
     * Returns the data file, creating one from the file name if none is set.
     * @return The data file.
     */
    public File getAudioFile() throws Exception
    {
        if ( audioFile == null ) return new File (audioFileName);
        return audioFile;
    }

    public int getDefaultVolume()
    {
        return nVolume;
    }

    public int getAudioFormat()
    {
        return nAudioFormat;
    }

    public boolean isLoopable()
    {
        return bLoopable;
    }

    /**
     * Compares the superclass state first, then the audio fields.
     * Primitive fields are compared with ==, object fields with equals().
     */
    @Override
    public boolean equals(Object o)
    {
        if ( this == o )
        {
            return true;
        }

        if ( !(o instanceof AudioFile) )
        {
            return false;
        }

        if ( !super.equals(o) )
        {
            return false;
        }

        AudioFile other = (AudioFile) o;

        // Only the loop flag, format, volume, File and name are compared below. The media-control
        // flag, autoplay and replay count do not affect equality.
        if ( bLoopable != other.bLoopable )
        {
            return false;
        }
        if ( nAudioFormat != other.nAudioFormat )
        {
            return false;
        }
        if ( nVolume != other.nVolume )
        {
            return false;
        }
        // This check is null-safe: a null File matches only a null File on the other side.
        if ( audioFile != null ? !audioFile.equals(other.audioFile) : other.audioFile != null )
        {
            return false;
        }
        // The name is dereferenced without a null check. This relies on the constructor, whose
        // File construction rejects a null name.
        if ( !audioFileName.equals(other.audioFileName) )
        {
            return false;
        }
        return true;
    }

    /**
     * @return a hash code from the superclass hash, the audio format and the file name, which
     * equals() compares.
     */
    @Override
    public int hashCode()
    {
        // The hash uses only the format and the name, and equals compares both of them. Objects
        // that are equal therefore hash alike, as long as the superclass pair keeps that rule too.
        // For example, format 19009 gives h = 31 * super.hashCode() + 19009, and the name's hash
        // is then folded in with another factor of 31.
        int h = 31 * super.hashCode() + nAudioFormat;
        return 31 * h + ( audioFileName != null ? audioFileName.hashCode() : 0 );
    }

    public boolean isMediaControls()
    {
        return bMediaControls;
    }

    public void setMediaControls(boolean bMediaControls)
    {
        this.bMediaControls = bMediaControls;
    }

    /**
     * Get the size of the audio data.
     *
     * @return total number of PCM bytes.
     */
    public int getDuration(DataResolver data) throws IOException, AudioUtil.AudioUtilException
    {
        //1. Get total bytes.
        int data_length = 0;
        // Every format code except 19009 takes this branch. The whole resource is read into memory
        // through the DataResolver, and its bytes go to AudioUtil together with the mapped format.
        // For example, code 19010 is counted as VORBIS and code 7 as MP3.
        if (getAudioFormat() != 19009)
        {
        byte[] lpData = IsetUtil.readAllData(
                            data.getData( getAudioFileName() )
                        );
        data_length = (int) AudioUtil.getPCMTotalBytes(getAudioDataFormat(), lpData);
        }
        else
        {   String localDir = System.getProperty("user.dir");

            // PCM data is read as a stream from the file in the working directory
            FileDataResolver fData = new FileDataResolver(localDir);

            // For code 19009 the DataResolver argument is not used. Instead the name is resolved
            // against the directory in the user.dir system property. The file is then streamed,
            // and file.length() is passed alongside the stream.
            File file = fData.getDataFile (getAudioFileName());

            data_length = (int) AudioUtil.getPCMTotalBytes(getAudioDataFormat(), new BufferedInputStream(
                        new FileInputStream(file)), file.length() );
        }

        return data_length;
    }

    public AudioUtil.AudioDataFormat getAudioDataFormat()
    {
        // Determine the audio file format:
        AudioUtil.AudioDataFormat nFileFormat;
        // Each listed code maps to exactly one format. The default branch makes every unlisted
        // code, including 0, read as MP3.
        switch ( getAudioFormat() )
        {
        case 19009:   nFileFormat = AudioUtil.AudioDataFormat.PCM;  break;
        case 19010:   nFileFormat = AudioUtil.AudioDataFormat.VORBIS;  break;
        case 19001:   nFileFormat = AudioUtil.AudioDataFormat.AU;  break;
        default:                 nFileFormat = AudioUtil.AudioDataFormat.MP3;
        }

        return nFileFormat;
    }

    public boolean isAutoPlay()
    {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
    }

    public int getReplayCount()
    {
        return replayCount;
    }

    public void setReplayCount(int replayCount)
    {
        this.replayCount = replayCount;
    }

}
