package com.Welrolix.invoice.Activity;

import com.pax.poslink.CommSetting;
import com.pax.poslink.LogSetting;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Terminal communication and log settings, kept as key=value lines in setting.ini. */
public class SettingINI {

    private static Properties load(String path) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        } catch (IOException e) {
            // no file yet: empty settings
        }
        return p;
    }

    private static void store(String path, Properties p) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            p.store(out, null);
        }
    }

    public static CommSetting getCommSettingFromFile(String path) {
        Properties p = load(path);
        CommSetting c = new CommSetting();
        c.setType(p.getProperty("CommType", ""));
        c.setTimeOut(p.getProperty("TimeOut", ""));
        c.setSerialPort(p.getProperty("SerialPort", ""));
        c.setBaudRate(p.getProperty("BaudRate", ""));
        c.setDestIP(p.getProperty("DestIP", ""));
        c.setDestPort(p.getProperty("DestPort", ""));
        c.setMacAddr(p.getProperty("MacAddr", ""));
        return c;
    }

    public static void saveCommSettingToFile(String path, CommSetting c) throws IOException {
        Properties p = load(path);
        p.setProperty("CommType", c.getType());
        p.setProperty("TimeOut", c.getTimeOut());
        p.setProperty("SerialPort", c.getSerialPort());
        p.setProperty("BaudRate", c.getBaudRate());
        p.setProperty("DestIP", c.getDestIP());
        p.setProperty("DestPort", c.getDestPort());
        p.setProperty("MacAddr", c.getMacAddr());
        store(path, p);
    }

    public static void saveLogSettingToFile(String path) throws IOException {
        Properties p = load(path);
        p.setProperty("LogMode", String.valueOf(LogSetting.getLogMode()));
        p.setProperty("LogLevel", LogSetting.getLevel().name());
        store(path, p);
    }
}
