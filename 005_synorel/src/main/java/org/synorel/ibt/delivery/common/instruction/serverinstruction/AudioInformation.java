package org.synorel.ibt.delivery.common.instruction.serverinstruction;

/**
 * Tells the server about the audio and video devices of the client station: the default devices,
 * their vendor and device ids, when they last changed, and whether the active input and output
 * devices are USB devices ("Y" or "N").
 */
public class AudioInformation extends ServerInstructionBase {

    private static final long serialVersionUID = 1L;

    private String defaultAudioInputDevice;
    private String defaultAudioOutputDevice;
    private String defaultVideoInputDevice;
    private String inptVendIdDeviceId;
    private String outptVendIdDeviceId;
    private String inptDeviceLastUpdDate;
    private String outptDeviceLastUpdDate;
    private String activeInputUsbFlag;
    private String activeOutputUsbFlag;

    public AudioInformation() {
    }

    public String getDefaultAudioInputDevice() {
        return defaultAudioInputDevice;
    }

    public void setDefaultAudioInputDevice(String defaultAudioInputDevice) {
        this.defaultAudioInputDevice = defaultAudioInputDevice;
    }

    public String getDefaultAudioOutputDevice() {
        return defaultAudioOutputDevice;
    }

    public void setDefaultAudioOutputDevice(String defaultAudioOutputDevice) {
        this.defaultAudioOutputDevice = defaultAudioOutputDevice;
    }

    public String getDefaultVideoInputDevice() {
        return defaultVideoInputDevice;
    }

    public void setDefaultVideoInputDevice(String defaultVideoInputDevice) {
        this.defaultVideoInputDevice = defaultVideoInputDevice;
    }

    public String getInptVendIdDeviceId() {
        return inptVendIdDeviceId;
    }

    public void setInptVendIdDeviceId(String inptVendIdDeviceId) {
        this.inptVendIdDeviceId = inptVendIdDeviceId;
    }

    public String getOutptVendIdDeviceId() {
        return outptVendIdDeviceId;
    }

    public void setOutptVendIdDeviceId(String outptVendIdDeviceId) {
        this.outptVendIdDeviceId = outptVendIdDeviceId;
    }

    public String getInptDeviceLastUpdDate() {
        return inptDeviceLastUpdDate;
    }

    public void setInptDeviceLastUpdDate(String inptDeviceLastUpdDate) {
        this.inptDeviceLastUpdDate = inptDeviceLastUpdDate;
    }

    public String getOutptDeviceLastUpdDate() {
        return outptDeviceLastUpdDate;
    }

    public void setOutptDeviceLastUpdDate(String outptDeviceLastUpdDate) {
        this.outptDeviceLastUpdDate = outptDeviceLastUpdDate;
    }

    public String isActiveInputUsbFlag() {
        return activeInputUsbFlag;
    }

    public void setActiveInputUsbFlag(String activeInputUsbFlag) {
        this.activeInputUsbFlag = activeInputUsbFlag;
    }

    public String isActiveOutputUsbFlag() {
        return activeOutputUsbFlag;
    }

    public void setActiveOutputUsbFlag(String activeOutputUsbFlag) {
        this.activeOutputUsbFlag = activeOutputUsbFlag;
    }

    public int getType() {
        return 2032;
    }

    public String myServerInstructionToString() {
        return "\tdefaultAudioInputDevice = " + defaultAudioInputDevice + "\n\tdefaultAudioOutputDevice = "
                + defaultAudioOutputDevice + "\n\tdefaultVideoInputDevice = " + defaultVideoInputDevice
                + "\n\tactiveInputUsbFlag = " + activeInputUsbFlag + "\n\tactiveOutputUsbFlag = " + activeOutputUsbFlag
                + "\n";
    }
}
