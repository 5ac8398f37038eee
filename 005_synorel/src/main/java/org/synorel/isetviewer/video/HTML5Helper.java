/*
 * Produces the small HTML pages that host a video element in an embedded browser, and places
 * supporting files on disk for them. Each page starts with HTML_HEAD, which links html5video.css
 * and html5video.js, and ends with the closing body and html tags; the markup calls the script
 * functions sendNSCommand and resetChoiceButtons. createVideoURL builds the opening video from its
 * media data. createChoiceVideoHTML sizes a second video from the StimulusVideoState singleton and
 * may add a link back to the opening page. unzip and copyFile write files into a folder,
 * optionally registering them for deletion when the JVM exits.
 */
package org.synorel.isetviewer.video;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.synorel.iset.instructionset.VideoMediaData;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTML5Helper {

    public final static String LS = System.getProperty("line.separator");
    
    public static final String HTML_HEAD =
            "<!DOCTYPE html><html><head><meta charset=utf-8 />" + LS
            + "<link rel=\"stylesheet\" type=\"text/css\" href=\"html5video.css\" />" + LS + "<script src=\"html5video.js\"></script>"
            + LS + "</head>" + LS
            + "<body>" + LS;
    
    
    public static final String HTML_TAIL = "</body></html>";
    
    
    public static final String VIDEO_REPLAY_COUNT = "VideoReplayCount-";
    public static final String VIDEO_PLAYED = "VideoPlayed-";
    
    private final static Logger log = LoggerFactory.getLogger(HTML5Helper.class);

    /**
       * Appends .ogg or .webm to the video name when the mime type is ogg or webm
       * and the name does not already end with a matching extension.
       */
      public static String checkVideoFileName(String videoMimeType, String videoName) {
          String fileFormatExtension = ".ogg";
          // Comparison uses a lowered, trimmed copy, while the suffix goes on the original name.
          // For example, ogg with clip gives clip.ogg, ogg with Clip.OGV stays unchanged, and webm
          // with a gives a.webm. Any other mime type leaves the name alone.
          String lowerCaseName = videoName.toLowerCase().trim();
          if ("ogg".equalsIgnoreCase(videoMimeType)) {
              if (!lowerCaseName.endsWith(".ogg")  && !lowerCaseName.endsWith(".ogv")) {
                  videoName = videoName + fileFormatExtension;
              } 
          }else if ("webm".equalsIgnoreCase(videoMimeType)) {
              if (!lowerCaseName.endsWith(".webm")) {
                  videoName = videoName + ".webm";
              } 
          }

          return videoName;
      }
    
    /**
     * Builds the HTML page holding the video element.
     * Width and height are set on the video tag, since the player defaults to a width of 100%.
     */
    @SuppressWarnings("unchecked")
	public static String createVideoURL(VideoMediaData videoMediaData, String videoNameWithURL, int replayCount, boolean inReplay) throws IOException,
            JSONException {

		StringBuilder sb = new StringBuilder();
       sb.append("<video id=\"video\" class=\"video-js vjs-default-skin\"");

       // A replayed page never autoplays, so the viewer starts the replay.
       if(videoMediaData.isAutoplayparameter() && !inReplay){
    	   sb.append(" autoplay");
       }
       
       sb.append(" width=\"").append(videoMediaData.getWidth()).append("\"");
       sb.append(" height=\"").append(videoMediaData.getHeight()).append("\"");
       
       if ("interactive".equalsIgnoreCase(videoMediaData.getProgressbar())) {
           // show controls/progressbar
           sb.append(" controls preload data-setup={}");
       } else if ("show".equalsIgnoreCase(videoMediaData.getProgressbar()) && ((replayCount != 0) || !inReplay)) {
           // setup the toolbar for full controls except for stop 
           JSONObject data = new JSONObject();
           // Reached for a show bar when not replaying or when replays remain; in replay with
           // replayCount 0 the page falls to the event branch instead. For replayCount 2 the
           // attribute reads data-setup={"isFullControl":false,"replayCount":2}.
           data.put("isFullControl", false);
           data.put("replayCount", replayCount);
           sb.append(" controls preload data-setup=").append(data.toString());
       } else {
           // handle event, used in opening, with or without autoplay
          sb.append(" preload onplay=\"sendNSCommand('videoStarted');\" onended=\"sendNSCommand('videoEnded');\"");
          
       }
       
       sb.append(">").append(LS);
       sb.append("<source src=\"").append(videoNameWithURL);
       // The source type is video/ plus the media mime type, e.g. ogg gives video/ogg.
       sb.append("\" type=\"video/").append(videoMediaData.getMimetype()).append("\">").append(LS);
       
       sb.append("</video>").append(LS);
       
       // Placed after the video markup, so the call runs once the video element has been parsed.
       sb.append("<script type=\"text/javascript\"> resetChoiceButtons(); </script>").append(LS);

       // The literal tail matches HTML_TAIL.
       return HTML_HEAD + sb + "</body></html>";
    }

    /**
     * @param videoMediaData  the object
     * @param videoName the name of the video source
     * @return html fragment to handle the video
     *
      		<video id="video" class="video-js vjs-default-skin" width="1280" height="720" autoplay
           	       data-setup='{"custom": {"isStimulus": false}}'>
           	       <source src="inlineVideo3.ogv" type="video/ogg" />
           	       </video>
     */
     public static String createChoiceVideoHTML(VideoMediaData videoMediaData, String videoName) throws IOException,
        	          JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("<video id=\"video\" class=\"video-js vjs-default-skin\"");
        
   		if(videoMediaData.isAutoplayparameter()){
   			sb.append(" autoplay");
   		}
   		
        // The size comes from the opening video's state, not from this video's media data, so both
        // videos share one size.
        sb.append(" width=\"").append(StimulusVideoState.object().getWidth()).append("\"");
        sb.append(" height=\"").append(StimulusVideoState.object().getHeight()).append("\"");
        
      
        
        // Interactive gives data-setup {"isStimulus":false}, and show adds isFullControl false and
        // replayCount 0. Any other setting adds no controls and no data-setup.
        JSONObject data = new JSONObject();
      // note the false for isStimulus
        data.put("isStimulus", false);
        
        if ("interactive".equalsIgnoreCase(videoMediaData.getProgressbar())) {
            // show controls/progressbar
            sb.append(" controls preload data-setup=").append(data.toString());
        } 
        else if ("show".equalsIgnoreCase(videoMediaData.getProgressbar())) {
            data.put("isFullControl", false);
            data.put("replayCount", 0);
            sb.append(" controls preload data-setup=").append(data.toString());
        } 
        sb.append(">").append(LS);
        
        
        sb.append("<source src=\"").append(videoName);
        sb.append("\" type=\"video/").append(videoMediaData.getMimetype()).append("\">").append(LS);
        sb.append("</video>").append(LS);
         
        // add the return link
        // <A HREF="stimulus.html">RETURN to opening video [click here]</A>
        String progressBar = StimulusVideoState.object().getProgressBar();
        // The return link depends on the opening video's progress bar, not this one: it is added
        // for interactive, or for show while the replay count is non-zero.
        int replayCount = StimulusVideoState.object().getReplayCount();
        if ("interactive".equalsIgnoreCase(progressBar) || 
     		   ("show".equalsIgnoreCase(progressBar) && (replayCount != 0))) {
        	sb.append("<a href=\"").append(StimulusVideoState.object().getHtmlName()).append("?replay=yes");
            // check if we are supposed to play once stripped off
            if ("show".equalsIgnoreCase(progressBar) && (replayCount > 0)) {
         	   // Only a positive show count is passed on. While autoplay is still set the count is
         	   // reduced by one, e.g. 3 is sent as 2; once autoplay is cleared, 3 is sent
         	   // unchanged.
         	   sb.append("&replayCount=");
                // check if first time playing
         	   if (StimulusVideoState.object().isAutoPlay()) {
                    sb.append(replayCount - 1);
                } else {// autoplay cleared, then the user has already played it, so just return the value
                    sb.append(replayCount);
                }
            }
            sb.append("\">RETURN to opening video [click here]</a>");

            // Each page built with the link makes the browser 30 pixels taller than its current
            // height, to make room for the link.
            StimulusVideoState.object().getBrowser().setSize(
         		   StimulusVideoState.object().getBrowser().getWidth(), 
         		   StimulusVideoState.object().getBrowser().getHeight()+30);

        }
       return HTML_HEAD + sb + "</body></html>";
     }
    

    public static void unzip(String zipFile, String newPath,  boolean deleteOnExit) throws IOException {
        log.info("Unzip " + zipFile + " to " +newPath);
        int BUFFER = 1024;
        File file = new File(newPath);
        // mkdir creates only the last folder, so the parent of newPath has to exist.
        if (!file.exists()) {
        	file.mkdir();
        }

        // The canonical target path is the base every entry is checked against.
        String basePath = file.getCanonicalPath();

        ZipFile zip = null;
        zip = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> zipFileEnum = zip.entries();
        
       	while (zipFileEnum.hasMoreElements()) {
	        ZipEntry entry = (ZipEntry) zipFileEnum.nextElement();
	        String entryName = entry.getName();
	        
	        File destFile = new File(file, entryName);
	        // An entry that resolves outside the target, such as ../x, closes the zip and aborts
	        // with an IOException; files already written stay on disk.
	        if (!isWithin(basePath, destFile)) {
	        	zip.close();
	        	throw new IOException("Zip entry is outside of the target directory: " + entryName);
	        }
	        
	        //check if directory to create
	        String[] names = entryName.split("/");
	        // Only an entry with exactly one folder level, such as img/a.png, gets that folder
	        // created here; deeper paths rely on their folders already existing.
	        if((names != null) && (names.length == 2)){
	        	//create new path
	        	File dir = new File(file,names[0]);
	        	if(!dir.exists()){
					dir.mkdir();
					if(deleteOnExit){
						dir.deleteOnExit();
					}
	        	}
	        }	        	
	        
	        // deleteOnExit deletes in reverse order of registration, so a folder registered before
	        // its files is deleted after them, when it is already empty.
	        if(deleteOnExit){
	        	destFile.deleteOnExit();
	        }
	        
	        if(entry.isDirectory()){
	        	destFile.mkdir();
	        }else{
	        	// Copies the entry in 1024-byte chunks, writing only the count each read returns,
	        	// until read gives -1.
	        	BufferedInputStream is =
	                    new BufferedInputStream(zip
	                    .getInputStream(entry));
	            int currentByte;
	            // establish buffer for writing file
	            byte data[] = new byte[BUFFER];
	
	            // write the current file to disk
	            FileOutputStream fos = new FileOutputStream(destFile);
	            BufferedOutputStream dest =
	                    new BufferedOutputStream(fos,
	                    BUFFER);
	
	            // read and write until last byte is encountered
	            while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
	                dest.write(data, 0, currentByte);
	            }
	            dest.close();
	            is.close();
	        	
	        }
            
        }
       	zip.close();
    }

    private static boolean isWithin(String basePath, File target) throws IOException {
        String targetPath = target.getCanonicalPath();
        // Canonical paths resolve .. and links. The separator suffix stops a sibling such as
        // /tmp/out2 from passing for the base /tmp/out.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }
    
    public static void copyFile(String src, String path, boolean deleteOnExit) throws IOException {
        // The resource is looked up relative to this class's package unless src starts with a
        // slash.
        InputStream is = HTML5Helper.class.getResourceAsStream(src);
        copyFile(is, src, path, deleteOnExit);
    }
    
    public static void copyFile(InputStream in, String src, String path,  boolean deleteOnExit) throws  IOException {
    	log.info("Copying " + src + " to " + path);
    	// A missing resource is logged and skipped without creating the file.
    	if(in == null){
    		log.error("Input stream is null for "+src);
    		return;
    	}
    	
    	InputStream is = new BufferedInputStream(in);
        // The target file name is src itself, joined to path with a slash.
        File file = new File(path+"/"+src);
        if(deleteOnExit){
        	file.deleteOnExit();
        }
        
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));

        byte data[] = new byte[1024];
        int len;
        while ((len = is.read(data)) > 0) {
			os.write(data, 0, len);
		}
        
        is.close();
        os.close();
	}
}
