/*
 * Pairs a Bluetooth device with its name and address strings.
 */
package com.draleren.control

import android.bluetooth.BluetoothDevice

/**
 * As a data class, equality and hashCode compare name, address and device together.
 */
data class DeviceItem(val name: String, val address: String, val device: BluetoothDevice)
