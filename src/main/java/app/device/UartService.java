/*
 * Wraps an Android Bluetooth LE GATT connection as a byte-stream serial link. Callers run
 * initialize to get the adapter, then connect to open the link and create the receive and send
 * ring buffers. Once the listener reports services discovered, they call enableTxNotification so
 * device data starts to arrive. Values from characteristic reads and notifications are appended to
 * rxBuffer and announced to the listener as action strings, and readRxData drains them. Outgoing
 * bytes go into txBuffer through queueTxData and leave in chunks of up to 20 bytes through
 * writePendingTx, which each write-completion callback calls again to send the next chunk.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import device.control.ByteRingBuffer;

import java.util.UUID;

/**
 * Manages the connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class UartService {

    public static final String TAG = UartService.class.getSimpleName();
    public final static int STATE_DISCONNECTED = 0;

    /**
     * Both buffers stay null until connect succeeds, so reading, queueing and discarding do
     * nothing before then; each is a 4096-byte ring that holds at most 4095 bytes.
     */
    public ByteRingBuffer rxBuffer = null;
    public ByteRingBuffer txBuffer = null;

    /**
     * The default listener ignores every event; gattCallback and enableTxNotification report their
     * events to it as the ACTION_ and DEVICE_DOES_NOT_SUPPORT_UART strings below.
     */
    public DataListener listener = new DataListener();
    public BluetoothAdapter adapter;

    public BluetoothGatt bluetoothGatt;
    public  BluetoothManager bluetoothManager;

    public String deviceAddress = null;


    public static final int STATE_CONNECTING = 1;

    public static final int STATE_CONNECTED = 2;
    public static final String ACTION_GATT_CONNECTED =
            "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED =
            "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED =
            "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE =
            "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA =
            "com.nordicsemi.nrfUART.EXTRA_DATA";
    public static final String DEVICE_DOES_NOT_SUPPORT_UART =
            "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";
    public static final UUID TX_POWER_SERVICE_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    public static final UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * The app writes outgoing bytes to the RX characteristic and receives the device's bytes as
     * notifications from the TX characteristic, both inside this service.
     */
    public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_RX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_TX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    public UartService(BluetoothManager bluetoothManager) {
        this.bluetoothManager = bluetoothManager;
    }

    public static class DataListener {
        public void onMessage(String s) {

        }
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A new connection becomes usable only after service discovery, whose outcome arrives
            // in onServicesDiscovered; writeData and enableTxNotification find no service before
            // then.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                listener.onMessage(ACTION_GATT_CONNECTED);

                // Attempts to discover services after successful connection.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                listener.onMessage(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int state) {
            // Any non-success discovery status is reported as DEVICE_DOES_NOT_SUPPORT_UART, the
            // same event enableTxNotification sends when the UART service is missing.
            if (state == BluetoothGatt.GATT_SUCCESS) {
                String result = "void onServicesDiscovered(BluetoothGatt gatt, int state) " + gatt;

                listener.onMessage(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                String result = "onServicesDiscovered received: " + state;
                listener.onMessage(DEVICE_DOES_NOT_SUPPORT_UART);
            }
        }

        ;

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // writeBytes stores a value only when it fits whole in the free space, and its result
            // is not checked here, so a value larger than the free space is not stored while
            // ACTION_DATA_AVAILABLE is still sent.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (rxBuffer != null) {
                    rxBuffer.writeBytes(characteristic.getValue());
                }

                listener.onMessage(ACTION_DATA_AVAILABLE);
            }
        }

        ;

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Each finished write pulls the next chunk from txBuffer, which keeps a queued message
            // flowing until the buffer is empty; this runs whatever the status is.
            UartService.this.writePendingTx();
        }

        ;

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications arrive here once enableTxNotification has enabled them, and the same
            // overflow rule as in onCharacteristicRead applies.
            if (rxBuffer != null) {
                rxBuffer.writeBytes(characteristic.getValue());
            }
            listener.onMessage(ACTION_DATA_AVAILABLE);
        }
    };

    /**
     * Must succeed before connect, which refuses to run while adapter is null; returns false when
     * the manager is null or has no adapter.
     */
    public  boolean initialize() {
        if (bluetoothManager == null) {
            return false;
        }

        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            return false;
        }
        return true;
    }

    /**
     * Drains every byte received so far in one array; returns null rather than an empty array when
     * nothing is buffered or no connection has been made.
     */
    public byte[] readRxData() {
        if (rxBuffer != null) {
            int iAvailable = rxBuffer.getAvailable();
            if (iAvailable > 0) {
                return rxBuffer.readBytes(iAvailable);
            }
        }

        return null;
    }

    private void log(String msg) {
    }

    public void discardTxData() {
        // discard all pending tx bytes
        if (txBuffer == null) {
            return;
        }
        int iAvailable = txBuffer.getAvailable();
        if (iAvailable > 0) {
            txBuffer.readBytes(iAvailable);
        }
    }

    /**
     * Guards writePendingTx against re-entry; it is cleared as soon as writeData returns, not when
     * the device confirms the write, so the pacing comes from onCharacteristicWrite.
     */
    public boolean writeInProgress = false;

    /**
     * Sends at most 20 bytes per call and removes them from txBuffer only when writeData reports
     * that the write was started, so refused bytes stay queued for the next call. Example: with 45
     * bytes queued, this call sends 20, the next two write callbacks send 20 and then 5, and the
     * fourth call finds the buffer empty and stops.
     */
    public synchronized void writePendingTx() {

        if (writeInProgress) {
            return;
        }

        if (txBuffer != null) {
            writeInProgress = true;

            // if there is data in buffer -> send it

            int iAvailable = txBuffer.getAvailable();
            if (iAvailable == 0) {
                writeInProgress = false;
                return;
            }

            final int maxSendLength = 20;
            if (iAvailable > maxSendLength) {
                iAvailable = maxSendLength;
            }

            // peek leaves the bytes in place; readBytes below consumes the same count only after a
            // successful start.
            byte[] bytesToSend = txBuffer.peek(iAvailable);
            boolean isWriten = writeData(bytesToSend);

            if (isWriten) {
                txBuffer.readBytes(iAvailable);
            }
            writeInProgress = false;
        }
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     *
     * @return Return true if the connection is initiated successfully. The connection result
     *   is reported asynchronously through the
     *   {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *   callback.
     */
    public boolean connect(Context context, final String address) {
        // Needs initialize to have set the adapter first.
        if (adapter == null || address == null) {
            return false;
        }

        final BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        deviceAddress = address;
        bluetoothGatt = device.connectGatt(context, false, gattCallback);

        if (bluetoothGatt == null) {
            return false;
        }

        // The buffers are created afresh on every successful connect, so bytes left from an
        // earlier connection are dropped.
        rxBuffer = new ByteRingBuffer(4096);
        txBuffer = new ByteRingBuffer(4096);

        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        // The outcome arrives later as ACTION_GATT_DISCONNECTED; bluetoothGatt is kept, so close
        // must still be called to release it.
        if (adapter == null
                || bluetoothGatt == null) {
            return;
        }

        bluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        if (bluetoothGatt == null) {
            return;
        }
        // Clearing the handle makes later writeData, disconnect and readCharacteristic calls
        // return early; the ring buffers stay until the next connect replaces them.
        deviceAddress = null;
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (adapter == null || bluetoothGatt == null) {
            return;
        }

        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Looks up the UART service and RX characteristic on every call, so it returns false until
     * discovery has completed; true only means the write was started, and its outcome comes in
     * onCharacteristicWrite.
     */
    public boolean writeData(byte[] data) {
        if (bluetoothGatt == null) {
            return false;
        }

        BluetoothGattService RxService = bluetoothGatt.getService(UART_SERVICE_UUID);
        if (RxService == null) {
            return false;
        }

        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(UART_RX_CHARACTERISTIC_UUID);
        if (RxChar == null) {
            return false;
        }

        RxChar.setValue(data);

        return bluetoothGatt.writeCharacteristic(RxChar);
    }

    /**
     * Call this after ACTION_GATT_SERVICES_DISCOVERED, because the service lookup needs discovery
     * done; each missing piece is reported as DEVICE_DOES_NOT_SUPPORT_UART instead of raising an
     * exception.
     */
    public void enableTxNotification() {
        if (bluetoothGatt == null) {
            log("mBluetoothGatt null" + bluetoothGatt);
            listener.onMessage(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattService RxService = bluetoothGatt.getService(UART_SERVICE_UUID);
        if (RxService == null) {
            log("Rx service not found!");
            listener.onMessage(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(UART_TX_CHARACTERISTIC_UUID);
        if (TxChar == null) {
            log("Tx charateristic not found!");
            listener.onMessage(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        // Both steps are needed: this call makes the local stack deliver notifications to
        // onCharacteristicChanged, and writing the client configuration descriptor below tells the
        // device to send them.
        bluetoothGatt.setCharacteristicNotification(TxChar, true);

        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Only buffers the bytes: nothing is sent until writePendingTx is called, and data larger than
     * the free space is not stored at all.
     */
    public void queueTxData(byte[] data) {
        if (txBuffer != null) {
            txBuffer.writeBytes(data);
        }
    }

    /**
     * The result of initialize is dropped; with a null manager it returns before touching adapter,
     * which then keeps its previous value.
     */
    public void reinitialize(BluetoothManager mBluetoothManager){
        this.bluetoothManager = mBluetoothManager;
        this.initialize();
    }

}
