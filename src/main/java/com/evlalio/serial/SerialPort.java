package com.evlalio.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The GNSS receiver's serial port. The port is a device: this class opens the device file it is
 * given with plain file streams, reading the receiver's output from it and writing commands and
 * corrections to it (the output is appended, so a plain file is never truncated). The baud rate and
 * the line settings are the device's own matter (set on the tty, e.g. with stty), not set here.
 * A run feeds the port from a file or a named pipe: the system property "serialport.dev" names a
 * folder that stands for /dev (e.g. a folder holding the file ttyS0).
 */
public class SerialPort {
    private final File device;
    private InputStream inputStream;
    private OutputStream outputStream;

    public SerialPort(File device, int baudrate, int flags) throws IOException {
        String devices = System.getProperty("serialport.dev");
        this.device = devices != null && device.getPath().startsWith("/dev/")
                ? new File(devices, device.getPath().substring(5)) : device;
    }

    /** Opens the device for reading and writing; false when it can't be opened. */
    public boolean connect() {
        try {
            inputStream = new FileInputStream(device);
            outputStream = new FileOutputStream(device, true);
            return true;
        } catch (IOException | SecurityException e) {
            close();
            return false;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        inputStream = null;
        outputStream = null;
    }
}
