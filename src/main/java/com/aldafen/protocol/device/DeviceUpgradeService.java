/*
 * Drives a firmware upgrade of one device as a step-by-step state machine on its own thread.
 * startUpgrade records the device and file, sets the first step and starts an UpgradeThread, which
 * calls stepOnce about every millisecond; each call does the work of the current step and sets the
 * next. Each request step sends one command frame through the shared ProtocolService and blocks on
 * a semaphore until the response handler runs, leaving the parsed reply in a public field. A run
 * ends in UPGRADE_IDLE, or in UPGRADE_STEP_ERR on a missing or rejected reply, with progress
 * reported to the listener.
 */
package com.aldafen.protocol.device;

import com.aldafen.protocol.protocol.CommProtocol;
import com.aldafen.protocol.protocol.CommProtocolCmd;

import device.control.ProtocolService;
import device.control.ProtocolCommander;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

/**
 * 设备升级管理
 */
public class DeviceUpgradeService {
    /**
     * Listed in the order stepOnce normally moves through them; ENTER_UPGRADE is skipped when the
     * device already reports its enabled flag, and ERR and IDLE are the end states in which the
     * thread stops itself.
     */
    public enum upgradeStep {
        /** process request test enviroment */
        UPGRADE_STEP_REQUEST_DEV_TEST_ENV,
        /** process request device status */
        UPGRADE_STEP_REQUEST_DEV_STATE,
        /** process request device enter upgrade mode */
        UPGRADE_STEP_REQUEST_DEV_ENTER_UPGRADE,
        /** process request package size max */
        UPGRADE_STEP_REQUEST_TRANSMIT_START,
        /** process request transmit */
        UPGRADE_STEP_REQUEST_TRANSMIT,
        /** process request transmit end */
        UPGRADE_STEP_REQUEST_TRANSMIT_END,
        /** process request device exit upgrade mode */
        UPGRADE_STEP_REQUEST_DEV_EXIT_UPGRADE,
        //error occurred, and exit
        UPGRADE_STEP_ERR,
        //upgrade is over, and idle
        UPGRADE_IDLE,
    }

    /**
     * Called on the upgrade thread: updateUpgradeStatue gets the step reached and a percentage (0,
     * 100 or transmit progress), and upgradeError is called when a run reaches the error step.
     */
    public interface UpgradeListener {
        public void updateUpgradeStatue(upgradeStep step, int percentage);
        public void upgradeError();
    }//UpgradeListener

    public final String TAG = "DeviceUpgradeService";

    /**
     * Written by stepOnce on the upgrade thread and checked by startUpgrade, which begins a new
     * run only from IDLE or ERR.
     */
    public upgradeStep step = upgradeStep.UPGRADE_IDLE;//当前升级步骤
    public UpgradeListener listener;                   //升级监听器
    public UpgradeThread upgradeThread = null;         //升级线程

    public  int deviceId = 0x0F;                       //当前升级设备ID

    public String filePath = null;                     //当前升级固件路径
    public InputStream firmwareStream = null;          //当前升级固件输入流对象
    public long firmwareSize = 0;                      //当前升级固件大小
    /**
     * Bytes of firmware the device has accepted so far, measured against firmwareSize for the
     * progress percentage.
     */
    public long bytesSent = 0;                         //当前升级过程中升级固件发送进度

    /**
     * Set from the transmit-start reply; readFirmwareChunk reads at most this many bytes per
     * package.
     */
    public int packageSizeMax = 0;                     //固件包拆分大小
    /**
     * Reset to 0 at transmit start and advanced together with packageSequence after each accepted
     * package; the sequence is the value the transmit reply must echo back.
     */
    public int packageIndex = 0;                       //发送固件当前包序号
    public int packageSequence = 0;                    //当前包发送的第几次

    /** upgrade process thread */
    public class UpgradeThread extends Thread {
        /**
         * volatile so that terminate, called from stepOnce or finalize, is seen by the loop; the
         * loop ends only through this flag, because an interrupt of the sleep is printed and the
         * loop goes on.
         */
        public volatile boolean running = true;
        public UpgradeThread() {
        }
        public void terminate() {
            running = false;
        }
        @Override
        public void run() {
            while (running) {
                stepOnce();
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** singlton object */
    public static class SingletonHolder {
        /**
         * Created once when the holder class is first loaded, so getInstance returns the same
         * object every time; the public constructor still allows separate instances with their own
         * state.
         */
        public static final DeviceUpgradeService INSTANCE = new DeviceUpgradeService();

        public static DeviceUpgradeService getInstance() {
            return INSTANCE;
        }
    }
    public DeviceUpgradeService() {}
    public static DeviceUpgradeService getInstance() {
        return SingletonHolder.getInstance();
    }

    /** start upgrade firmware */
    public synchronized boolean startUpgrade(int device_id, String file_path, UpgradeListener listener) {
        // The listener is replaced even when the call is refused and returns false.
        this.listener = listener;
        // A new run may start only from IDLE or ERR, once no other upgrade thread will run another step.
        if ((upgradeThread != null && upgradeThread.running && upgradeThread != Thread.currentThread())
                || ((step != upgradeStep.UPGRADE_IDLE) && (step != upgradeStep.UPGRADE_STEP_ERR))) {
        	return false;
        }
        // upgradeError runs on the upgrade thread before it terminates itself, so a listener may
        // call startUpgrade from that callback: step is ERR and the running thread is the current
        // one, so a new run starts while the old thread stops once the callback returns.
        this.deviceId = device_id;
        this.filePath = file_path;
        step = upgradeStep.UPGRADE_STEP_REQUEST_DEV_TEST_ENV;//start upgrade

        // A fresh thread per run; by the check above, any previous thread has either stopped its
        // loop or is the caller and ends after its current stepOnce.
        upgradeThread = new UpgradeThread();
        upgradeThread.start();//start upgrade process thread
        String msg = "DeviceUpgradeService startUpgrade：device_id = " + device_id+",file path = "+file_path;
        return true;
    }//startUpgrade

    /** read firmware data */
    private byte[] readFirmwareChunk() {
        // Reads up to packageSizeMax bytes in one read call and copies only the bytes read, e.g.
        // 100 bytes left with a 256-byte limit give a 100-byte array. At end of stream read
        // returns -1, which becomes an empty array that stepOnce takes as the end of the firmware;
        // an IOException returns null.
        byte[] zero_bytes = new byte[packageSizeMax];
        byte[] Bytes = null;
        int count = 0;
        try {
            count = firmwareStream.read(zero_bytes, 0, zero_bytes.length);
            if (count < 0) {
                count = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Bytes = new byte[count];
        System.arraycopy(zero_bytes, 0, Bytes, 0, Bytes.length);
        return Bytes;
    }//readFirmwareChunk

    /** close firmware input stream */
    private void closeFirmware() {
        // Does nothing once the stream is null, so both the end-of-data step and the error step
        // can call it.
        if (firmwareStream != null) {
            try {
                firmwareStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            firmwareStream = null;
        }
    }//closeFirmware

    /** create and parse firmware file info */
    private boolean prepareFirmware() {
        if (filePath == null) return false;
        File firmwareFile = new File(this.filePath);
        if (!firmwareFile.exists()) return false;

        // The file starts with a 64-byte header that is not sent, so a 10064-byte file gives
        // firmwareSize 10000; the stream skips the same 64 bytes below.
        firmwareSize = firmwareFile.length() - 64L;//第一个64byte为固件信息dat文件大小-头部64个字节
        String msg = "Firmware size = " + firmwareSize;
        // Closes a stream left over from an earlier run before opening a new one.
        closeFirmware();
        try {
            firmwareStream = new FileInputStream(this.filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            firmwareStream = null;
        }
        try {
            if (firmwareStream != null) {
                firmwareStream.skip(64L);//跳过第一个head头
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only whether the stream opened decides the result; a failed skip is printed and still
        // returns true.
        if (firmwareStream != null) {
            return true;
        } else {
            return false;
        }
    }//prepareFirmware

    public CommProtocolCmd.DeviceInfo statusResponse;
    /** process request device status */
    private CommProtocolCmd.DeviceInfo requestDeviceStatus(int device_id) {
    	// Each request method follows this pattern: a zero-permit semaphore, a frame addressed to
    	// device_id from source 0, and a handler that parses the reply and releases the semaphore,
    	// so acquire blocks the upgrade thread until the handler has run. Only status 1 parses a
    	// reply; any other status leaves the result null, which stepOnce turns into the error
    	// step.
    	final Semaphore requestSemaphore = new Semaphore(0);
        ProtocolService connection = ProtocolService.getInstance();
        CommProtocol.Frame cmd_packet = new CommProtocol.Frame();
        // Cleared before sending so a reply from an earlier request cannot be returned for this
        // one.
        statusResponse = null;
        cmd_packet.payload = null;
        cmd_packet.flag = 0;
        cmd_packet.cmdId = 4;
        cmd_packet.targetId = device_id;
        cmd_packet.sourceId = 0;
        connection.enqueueFrame(cmd_packet, new ProtocolService.ResponseHandler(){
            @Override
            public int handle(CommProtocol.Frame packet, int status) {
                if (status == 1) {
                    statusResponse = new CommProtocolCmd.DeviceInfo(packet.payload);
                    String msg = "Device requestAck get. device_id = " + packet.sourceId
                    		+ " firmware version = " + statusResponse.firstInt + " product_code = "+new String(statusResponse.thirdBytes);
                }else{
                	String msg = "getDeviceStatus:" + (status==0);
                }
                requestSemaphore.release();
                return 0;
            }
        }, 5, 500);
        try {
        	// An interrupt ends the wait early and returns whatever statusResponse holds at that
        	// moment, possibly null.
        	requestSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return statusResponse;
    }
    
    /** process request device enter upgrade mode */
    public CommProtocolCmd.ModeInfo startUpgradeResponse;
    private CommProtocolCmd.ModeInfo requestStartUpgrade(int device_id) {
    	final Semaphore requestSemaphore = new Semaphore(0);
        ProtocolService connection = ProtocolService.getInstance();
        CommProtocol.Frame cmd_packet = new CommProtocol.Frame();
        startUpgradeResponse = null;
        cmd_packet.payload = null;
        cmd_packet.flag = 0;
        cmd_packet.cmdId = 5;
        cmd_packet.targetId = device_id;
        cmd_packet.sourceId = 0;
        connection.enqueueFrame(cmd_packet, new ProtocolService.ResponseHandler(){
            @Override
            public int handle(CommProtocol.Frame packet, int status) {
                if (status == 1) {
                	startUpgradeResponse = new CommProtocolCmd.ModeInfo(packet.payload);
                }
                requestSemaphore.release();
                return 0;
            }
        }, 5, 500);
        try {
        	requestSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return startUpgradeResponse;
    }

    /** process request package size max and total size */
    public CommProtocolCmd.RangeInfo transmitStartResponse;
    private CommProtocolCmd.RangeInfo requestTransmitStart(int device_id) {
    	final Semaphore requestSemaphore = new Semaphore(0);
        ProtocolService connection = ProtocolService.getInstance();
        CommProtocol.Frame cmd_packet = new CommProtocol.Frame();
        transmitStartResponse = null;
        // The payload carries firmwareSize, cast to int, as set by prepareFirmware; the reply's
        // value becomes the package size limit.
        CommProtocolCmd.IntPacket cmd_payload= new CommProtocolCmd.IntPacket((int)firmwareSize);
        cmd_packet.payload = cmd_payload.toBytes();
        cmd_packet.flag = 0;
        cmd_packet.cmdId = 6;
        cmd_packet.targetId = device_id;
        cmd_packet.sourceId = 0;
        connection.enqueueFrame(cmd_packet, new ProtocolService.ResponseHandler(){
            @Override
            public int handle(CommProtocol.Frame packet, int status) {
                if (status == 1) {
                	transmitStartResponse = new CommProtocolCmd.RangeInfo(packet.payload);
                }
                requestSemaphore.release();
                return 0;
            }
        }, 5, 2000);
        try {
        	requestSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return transmitStartResponse;
    }
    
    /** response of the last firmware package transmit */
    public CommProtocolCmd.LimitInfo transmitResponse;
    /** process request transmit firmware package */
    private CommProtocolCmd.LimitInfo requestTransmit(int device_id, int package_sequnce, int package_index, byte[] package_data) {
    	final Semaphore requestSemaphore = new Semaphore(0);
        ProtocolService connection = ProtocolService.getInstance();
        CommProtocol.Frame cmd_packet = new CommProtocol.Frame();
        transmitResponse = null;
        CommProtocolCmd.FramePacket cmd_payload= new CommProtocolCmd.FramePacket(package_sequnce,package_index, package_data);
        cmd_packet.payload = cmd_payload.toBytes();
        cmd_packet.flag = 0;
        cmd_packet.cmdId = 7;
        cmd_packet.targetId = device_id;
        cmd_packet.sourceId = 0;
        // Copied into a final local so the handler can compare the index echoed by the device with
        // the sequence of this package.
        final int sequence = package_sequnce;
        connection.enqueueFrame(cmd_packet, new ProtocolService.ResponseHandler(){
            @Override
            public int handle(CommProtocol.Frame packet, int status) {
                // Unlike the other handlers, a status-1 reply whose index differs from the
                // sequence sent clears transmitResponse, leaves the semaphore unreleased and
                // returns 1, so acquire keeps waiting for a later handler call. Any non-1 status
                // releases the semaphore with a null result.
                if (status == 1) {
                	transmitResponse = new CommProtocolCmd.LimitInfo(packet.payload);
                    // only accept the answer to the package just sent
                    if(transmitResponse!=null&&transmitResponse.index==sequence){
                    	requestSemaphore.release();
                    	return 0;
                    }else{
                    	transmitResponse = null;
                    	return 1;
                    }
                }else{
                	requestSemaphore.release();
                	String msg = "getDeviceStatus: Semaphore error  " + status;
                }
                return 0;
            }
        }, 5, 500);
        try {
        	requestSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return transmitResponse;
    }//requestTransmit
    
    /** process request transmit end */
    public CommProtocolCmd.ErrorInfo transmitEndResponse;
    private CommProtocolCmd.ErrorInfo requestTransmitEnd(int device_id) {
    	final Semaphore requestSemaphore = new Semaphore(0);
        ProtocolService connection = ProtocolService.getInstance();
        CommProtocol.Frame cmd_packet = new CommProtocol.Frame();
        transmitEndResponse = null;
        cmd_packet.payload = null;
        cmd_packet.flag = 0;
        cmd_packet.cmdId = 8;
        cmd_packet.targetId = device_id;
        cmd_packet.sourceId = 0;
        connection.enqueueFrame(cmd_packet, new ProtocolService.ResponseHandler(){
            @Override
            public int handle(CommProtocol.Frame packet, int status) {
                if (status == 1) {
                	transmitEndResponse = new CommProtocolCmd.ErrorInfo(packet.payload);
                }
                requestSemaphore.release();
                return 0;
            }
        }, 5, 500);
        try {
        	requestSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return transmitEndResponse;
    }
    
    /** process request device exit upgrade mode */
    public CommProtocolCmd.StateInfo exitResponse;
    private CommProtocolCmd.StateInfo requestExit(int device_id) {
    	final Semaphore requestSemaphore = new Semaphore(0);
        ProtocolService connection = ProtocolService.getInstance();
        CommProtocol.Frame cmd_packet = new CommProtocol.Frame();
        exitResponse = null;
        cmd_packet.payload = null;
        cmd_packet.flag = 0;
        cmd_packet.cmdId = 9;
        cmd_packet.targetId = device_id;
        cmd_packet.sourceId = 0;
        connection.enqueueFrame(cmd_packet, new ProtocolService.ResponseHandler(){
            @Override
            public int handle(CommProtocol.Frame packet, int status) {
                if (status == 1) {
                	exitResponse = new CommProtocolCmd.StateInfo(packet.payload);
                }
                requestSemaphore.release();
                return 0;
            }
        }, 5, 500);
        try {
        	requestSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return exitResponse;
    }

    @Override
    public void finalize() throws Throwable {
        upgradeThread.running = false;
        super.finalize();
    }//finalize

    /** process update firmware step */
    private void stepOnce() {
        // Each call does the work of one step and sets step; request steps block inside until
        // their handler runs, so one call can take far longer than the loop's 1 ms sleep.
        switch (step) {
        case UPGRADE_STEP_REQUEST_DEV_TEST_ENV:
            //queryDeviceTestEnv //进入升级前获取后台设备检测环境
            if(ProtocolCommander.testConnectionQuality(this.deviceId)) step = upgradeStep.UPGRADE_STEP_REQUEST_DEV_STATE;
            else step = upgradeStep.UPGRADE_STEP_ERR;
            break;
        case UPGRADE_STEP_REQUEST_DEV_STATE:
            //queryDeviceState           //获取设备状态，判断设备目前状态是不是可以升级模式
            listener.updateUpgradeStatue(upgradeStep.UPGRADE_STEP_REQUEST_DEV_STATE, 0);
        	CommProtocolCmd.DeviceInfo dev_status = requestDeviceStatus(this.deviceId);
            if(dev_status!=null){
                // A device already reporting its enabled flag skips the enter-upgrade request and
                // goes straight to transmit start.
                if(!dev_status.enabled) step = upgradeStep.UPGRADE_STEP_REQUEST_DEV_ENTER_UPGRADE;
                else step = upgradeStep.UPGRADE_STEP_REQUEST_TRANSMIT_START;
            }else {
                step = upgradeStep.UPGRADE_STEP_ERR;
            }
            break;
        case UPGRADE_STEP_REQUEST_DEV_ENTER_UPGRADE://向设备请求进入升级模式
            CommProtocolCmd.ModeInfo upgrade_ack = requestStartUpgrade(this.deviceId);
            // Any non-null reply counts as accepted; its contents are not checked before the
            // half-second pause.
            if(upgrade_ack!=null){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                step = upgradeStep.UPGRADE_STEP_REQUEST_TRANSMIT_START;
            }else step = upgradeStep.UPGRADE_STEP_ERR;
            break;
        case UPGRADE_STEP_REQUEST_TRANSMIT_START:
            listener.updateUpgradeStatue(upgradeStep.UPGRADE_STEP_REQUEST_TRANSMIT_START, 0);
            // The firmware is opened here, so a missing file or a stream that cannot be opened
            // ends the run before transmit start is sent.
            if(prepareFirmware()){
                CommProtocolCmd.RangeInfo package_info = requestTransmitStart(this.deviceId);
                if(package_info!=null){
                 	// Counters restart at 0 so a run following an earlier one numbers its packages
                 	// from 0 again.
                 	this.packageSizeMax = package_info.value;
                    this.packageIndex = 0;
                    this.packageSequence = 0;
                    this.bytesSent = 0;
                 	String size_msg = "m_package_size_max = " + packageSizeMax;
                    step = upgradeStep.UPGRADE_STEP_REQUEST_TRANSMIT;
                }else step = upgradeStep.UPGRADE_STEP_ERR;
            }else step = upgradeStep.UPGRADE_STEP_ERR;
            break;//UPGRADE_STEP_REQUEST_TRANSMIT_START
        case UPGRADE_STEP_REQUEST_TRANSMIT:
            byte[] package_data = readFirmwareChunk();
            // An empty chunk means end of stream: the firmware is closed and the run moves to
            // transmit end without sending anything.
            if(package_data.length>0){
                CommProtocolCmd.LimitInfo transmit_end = requestTransmit(this.deviceId,this.packageSequence,this.packageIndex,package_data);
                if(transmit_end!=null){
                	String result_msg = "Device return  code = " + transmit_end.lowerLimit+ " m_package_sequnce = "+this.packageSequence+ " m_package_index = "+this.packageIndex+" m_receive_index = "+transmit_end.upperLimit;
                    // lowerLimit 0 is the normal reply: counters advance and progress is
                    // bytesSent*100/firmwareSize in long arithmetic, e.g. 2500 of 10000 bytes
                    // gives 25.
                    if(transmit_end.lowerLimit==0){//升级正常循环升级
                        this.packageSequence++;
                        this.packageIndex++;
                        this.bytesSent += package_data.length;
                        listener.updateUpgradeStatue(upgradeStep.UPGRADE_STEP_REQUEST_TRANSMIT, (int) (this.bytesSent*100/this.firmwareSize));
                    }else{
                        // A non-zero code still advances when the current index is below the
                        // reply's upperLimit, e.g. index 3 with upperLimit 5 moves on to index 4;
                        // otherwise the run fails. The next pass always reads the following chunk,
                        // so a package is never sent twice.
                        if(this.packageIndex<transmit_end.upperLimit){//进行下一次升级
                            String error_msg = "Device return error code = " + transmit_end.lowerLimit+ " m_package_index = "+this.packageIndex+" m_receive_index = "+transmit_end.upperLimit;
                            this.packageSequence++;
                            this.packageIndex++;
                            this.bytesSent += package_data.length;
                            listener.updateUpgradeStatue(upgradeStep.UPGRADE_STEP_REQUEST_TRANSMIT, (int) (this.bytesSent*100/this.firmwareSize));
                        }else{//升级出错
                            String error_msg = "Device return error code = " + transmit_end.lowerLimit;
                            step = upgradeStep.UPGRADE_STEP_ERR;
                        }
                    }
                }else{
                    step = upgradeStep.UPGRADE_STEP_ERR;
                }
            }else {
                closeFirmware();
                step = upgradeStep.UPGRADE_STEP_REQUEST_TRANSMIT_END;//升级数据发送完毕
            }
            break;//UPGRADE_STEP_REQUEST_TRANSMIT
        case UPGRADE_STEP_REQUEST_TRANSMIT_END:
            listener.updateUpgradeStatue(upgradeStep.UPGRADE_STEP_REQUEST_TRANSMIT_END, 0);
            CommProtocolCmd.ErrorInfo transmit_end = requestTransmitEnd(this.deviceId);
            // Only a reply with code 0 leads on to the exit step.
            if (transmit_end != null
            	&& transmit_end.code == 0) {
            	step = upgradeStep.UPGRADE_STEP_REQUEST_DEV_EXIT_UPGRADE;
            } else step = upgradeStep.UPGRADE_STEP_ERR;
            break;//UPGRADE_STEP_REQUEST_TRANSMIT_END
        case UPGRADE_STEP_REQUEST_DEV_EXIT_UPGRADE:
            listener.updateUpgradeStatue(upgradeStep.UPGRADE_STEP_REQUEST_DEV_EXIT_UPGRADE, 100);
            // The exit reply is not checked; after a one-second pause the run ends in UPGRADE_IDLE
            // whatever the device answered.
            CommProtocolCmd.StateInfo exit_end = requestExit(this.deviceId);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            step = upgradeStep.UPGRADE_IDLE;
            break;
        case UPGRADE_STEP_ERR://升级过程发生错误
            // step stays ERR afterwards, which lets startUpgrade begin a new run; the cast needs
            // stepOnce to be running on an UpgradeThread.
            closeFirmware();
            listener.upgradeError();
            ((UpgradeThread) Thread.currentThread()).terminate();
            break;
        case UPGRADE_IDLE://无固件更新，空闲状态
            // Reports 100 percent and stops the thread; step stays IDLE, ready for the next
            // startUpgrade.
            listener.updateUpgradeStatue(upgradeStep.UPGRADE_IDLE, 100);
            ((UpgradeThread) Thread.currentThread()).terminate();
            break;
        default:
            break;
        }
    }//stepOnce()

}//DeviceUpgradeService
