/*
 * Presents a settings screen for a Bluetooth LE glove. It finds the glove by name or service,
 * connects over GATT, and sends text commands to it. Glove replies arrive as notifications on a
 * status characteristic and update the on-screen values. MainActivity owns all connection state
 * and exposes it to Compose through state holders. The stateless DraleRenScreen reads those values
 * and reports every user action back through callbacks. Commands go through sendCommand. It allows
 * one write in flight, and the write-complete callbacks drain the queue in order.
 */
package com.draleren.control

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import java.util.Locale
import java.util.UUID

class MainActivity : ComponentActivity() {
    /**
     * Replaced on every connect; the previous client is closed first so only one connection stays
     * open.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Resolved in onServicesDiscovered and cleared on disconnect; sendCommand refuses to write
     * while it is null.
     */
    private var commandChar: BluetoothGattCharacteristic? = null
    private var statusChar: BluetoothGattCharacteristic? = null
    private var scanCallback: ScanCallback? = null
    // The stack takes one GATT operation at a time, so commands wait here while a write is pending.
    private val queued = ArrayDeque<String>()
    /**
     * True from a successful write request until its completion callback runs writeNext. While it
     * is true, sendCommand queues instead of writing.
     */
    private var writing = false

    /**
     * Compose state list, so adding a scan result recomposes the device list; entries are unique
     * by address.
     */
    private val found = mutableStateListOf<BluetoothDevice>()
    private val status = mutableStateOf("Listo para buscar")
    private val connected = mutableStateOf(false)
    /**
     * Starts at 1.0 and 3; the glove's GET reply overwrites both once connected.
     */
    private val sensitivity = mutableFloatStateOf(1.0f)
    private val deadzone = mutableFloatStateOf(3f)
    private val logLine = mutableStateOf("Todavía no hay mensajes del guante.")

    /**
     * Runs scanDevices only when every requested permission was granted; otherwise the status line
     * reports the missing permissions.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        if (grants.values.all { it }) scanDevices() else status.value = "Faltan permisos de Bluetooth."
    }

    /**
     * Rebuilds the screen from the state holders on each recomposition; every button maps to one
     * or more text commands for the glove.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(primary = Aqua, background = Bg, onBackground = Color.White, surface = Panel, onSurface = Color.White)) {
                DraleRenScreen(
                    status = status.value,
                    connected = connected.value,
                    devices = found.map { DeviceItem(it.name ?: "DraleRen", it.address, it) },
                    sensitivity = sensitivity.floatValue,
                    deadzone = deadzone.floatValue,
                    logLine = logLine.value,
                    onScan = { if (hasPermissions()) scanDevices() else requestBluetoothPermissions() },
                    onConnect = { connect(it) },
                    onSensitivity = { sensitivity.floatValue = it },
                    onDeadzone = { deadzone.floatValue = it },
                    onApply = { sendCommand("SET:SENS:${String.format(Locale.US, "%.2f", sensitivity.floatValue)}"); sendCommand("SET:DEAD:${deadzone.floatValue.toInt()}") },
                    onSave = { sendCommand("SAVE") },
                    onRead = { sendCommand("GET") },
                    onCalibrate = { sendCommand("CALIBRATE") },
                    onReset = { sendCommand("RESET") },
                )
            }
        }
    }

    /**
     * From API 31 (S), scanning and connecting have their own runtime permissions; earlier
     * versions need fine location for BLE scan results.
     */
    private fun requiredPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    private fun hasPermissions() = requiredPermissions().all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestBluetoothPermissions() = permissionLauncher.launch(requiredPermissions())

    /**
     * Starts an unfiltered LE scan that stops itself after 10 seconds. Filtering happens in the
     * callback, which keeps only glove candidates and ignores repeated advertisements.
     */
    @SuppressLint("MissingPermission")
    private fun scanDevices() {
        val manager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = manager.adapter
        if (adapter == null || !adapter.isEnabled) {
            status.value = "Activá Bluetooth en el celular."
            return
        }
        // Clearing first means the "not found" check after the timeout looks only at this scan's
        // results.
        found.clear()
        status.value = "Buscando DraleRen…"
        val scanner = adapter.bluetoothLeScanner
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val device = result.device
                // Tries the device's cached name, then the name in the advertisement, then an
                // empty string. Reading the name may throw SecurityException without the connect
                // permission, which yields "".
                val name = try { device.name ?: result.scanRecord?.deviceName ?: "" } catch (_: SecurityException) { "" }
                // Case-insensitive, so "draleren-01" also matches.
                val byName = name.contains("DraleRen", true)
                // Matching the advertised service UUID still finds a glove whose name does not
                // contain "DraleRen".
                val byService = result.scanRecord?.serviceUuids?.any { it.uuid == ServiceUuid } == true
                // Devices advertise repeatedly during a scan; the address check adds each one
                // once.
                if ((byName || byService) && found.none { it.address == device.address }) {
                    found.add(device)
                    status.value = "DraleRen encontrado. Tocá Conectar."
                }
            }
            override fun onScanFailed(errorCode: Int) { status.value = "Falló la búsqueda Bluetooth (código $errorCode)." }
        }
        // Stored so onDestroy can stop a scan that is still running.
        scanCallback = callback
        scanner.startScan(callback)
        // Posting to the window's view runs the stop on the main thread 10000 ms later. stopScan
        // is wrapped because the adapter may have been turned off by then.
        window.decorView.postDelayed({
            try { scanner.stopScan(callback) } catch (_: Exception) {}
            if (found.isEmpty()) status.value = "No se encontró. Encendé el guante y probá de nuevo."
        }, 10000L)
    }

    /**
     * Opens a direct GATT connection (autoConnect false). The callback drives the rest of the
     * session: connect, then discover services, then enable notifications, then the initial GET
     * and INFO.
     */
    @SuppressLint("MissingPermission")
    private fun connect(device: BluetoothDevice) {
        try {
            status.value = "Conectando a ${device.name ?: "DraleRen"}…"
            gatt?.close()
            gatt = device.connectGatt(this, false, object : BluetoothGattCallback() {
                // GATT callbacks arrive off the main thread, so state changes are moved onto the
                // UI thread.
                override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                    runOnUiThread {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            connected.value = true
                            this@MainActivity.status.value = "Conectado. Buscando servicio…"
                            gatt.discoverServices()
                        } else {
                            connected.value = false
                            // Any state other than disconnected is shown by its number, e.g.
                            // "Estado Bluetooth: 1".
                            this@MainActivity.status.value = if (newState == BluetoothProfile.STATE_DISCONNECTED) "Desconectado" else "Estado Bluetooth: $newState"
                            commandChar = null
                            statusChar = null
                            queued.clear()
                            writing = false
                        }
                    }
                }

                // When the service is missing, both characteristics come out null. The UI then
                // shows the firmware hint, and later commands fail in sendCommand's guard.
                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                    val service = gatt.getService(ServiceUuid)
                    commandChar = service?.getCharacteristic(CommandUuid)
                    statusChar = service?.getCharacteristic(StatusUuid)
                    runOnUiThread {
                        if (commandChar == null || statusChar == null) {
                            this@MainActivity.status.value = "Conectó, pero no encuentra el servicio de configuración. Revisá el firmware V2."
                        } else {
                            this@MainActivity.status.value = "Conectado al DraleRen"
                        }
                    }
                    try {
                        // Enabling notifications needs two steps: this call turns them on in the
                        // local stack, and the CCCD write below asks the glove to send them.
                        gatt.setCharacteristicNotification(statusChar, true)
                        statusChar?.getDescriptor(CccdUuid)?.let { cccd ->
                            writing = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothStatusCodes.SUCCESS
                            else {
                                @Suppress("DEPRECATION") run {
                                    cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                    gatt.writeDescriptor(cccd)
                                }
                            }
                        }
                        // These requests follow the notification setup so their replies can arrive
                        // on the status characteristic. They are written once the CCCD write completes.
                        sendCommand("GET")
                        sendCommand("INFO")
                    } catch (_: Exception) {}
                }

                // The status argument is not checked: any completion, successful or not, frees the
                // link for the next queued command.
                override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = writeNext()

                override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) = writeNext()

                // Older Android versions call this overload and keep the payload in the
                // characteristic. API 33+ calls the overload below with the value passed in.
                @Suppress("DEPRECATION")
                override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                    // Decodes the payload with the platform default charset; a null value gives an
                    // empty message.
                    if (characteristic.uuid == StatusUuid) handleStatus(String(characteristic.value ?: byteArrayOf()))
                }

                override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
                    if (characteristic.uuid == StatusUuid) handleStatus(String(value))
                }
            })
        } catch (e: Exception) {
            status.value = "No se pudo conectar: ${e.message ?: "error Bluetooth"}"
        }
    }

    /**
     * Parses a glove reply on the UI thread. "SENS=1.20;DEAD=4" sets sensitivity to 1.2 and
     * deadzone to 4. "SENS=5" is clamped to 3.0 so the slider stays in range. A value that does
     * not parse, such as "1.2.3", leaves the field as it is.
     */
    private fun handleStatus(message: String) {
        runOnUiThread {
            logLine.value = message
            Regex("SENS=([0-9.]+)").find(message)?.groupValues?.getOrNull(1)?.toFloatOrNull()?.let { sensitivity.floatValue = it.coerceIn(0.25f, 3.0f) }
            Regex("DEAD=([0-9]+)").find(message)?.groupValues?.getOrNull(1)?.toFloatOrNull()?.let { deadzone.floatValue = it.coerceIn(0f, 20f) }
            // "SENS_SET=" does not match the "SENS=" pattern above, so this is the only branch
            // that handles it. These confirmations are applied without clamping.
            if (message.startsWith("SENS_SET=")) message.substringAfter("=").toFloatOrNull()?.let { sensitivity.floatValue = it }
            if (message.startsWith("DEAD_SET=")) message.substringAfter("=").toFloatOrNull()?.let { deadzone.floatValue = it }
            when {
                message == "SAVED" -> status.value = "Configuración guardada en el guante."
                // Shows the glove's info reply with semicolons turned into spaces, e.g.
                // "NAME=X;FW=2" shows as "Conectado · NAME=X FW=2".
                message.startsWith("NAME=") -> status.value = "Conectado · ${message.replace(';', ' ')}"
            }
        }
    }

    /**
     * Called from both write-complete callbacks. It clears the flag and then sends at most one
     * queued command, whose own completion triggers the next, so commands go out in FIFO order.
     */
    private fun writeNext() = runOnUiThread {
        writing = false
        queued.removeFirstOrNull()?.let { sendCommand(it) }
    }

    /**
     * Writes a command as raw text bytes to the command characteristic. With no gatt or
     * characteristic, or while disconnected, it only updates the status text. While a write is
     * pending, the command is queued.
     */
    @SuppressLint("MissingPermission")
    private fun sendCommand(command: String) {
        val g = gatt
        val c = commandChar
        if (g == null || c == null || !connected.value) { status.value = "Primero conectá el DraleRen."; return }
        if (writing) { queued.addLast(command); return }
        try {
            val bytes = command.toByteArray()
            // WRITE_TYPE_DEFAULT is a write with response, so onCharacteristicWrite fires and
            // moves the queue along. A rejected request leaves writing false, so the next command
            // is tried directly.
            writing = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) g.writeCharacteristic(c, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS
            else {
                @Suppress("DEPRECATION") run {
                    c.value = bytes
                    c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    g.writeCharacteristic(c)
                }
            }
            status.value = if (writing) "Enviado: $command" else "No se pudo enviar el comando: $command"
        } catch (e: Exception) {
            status.value = "No se pudo enviar el comando: ${e.message}"
        }
    }

    /**
     * Stops a scan that may still be running and releases the GATT client before the activity goes
     * away; errors from a disabled adapter are ignored.
     */
    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        scanCallback?.let { try { (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter.bluetoothLeScanner.stopScan(it) } catch (_: Exception) {} }
        gatt?.close()
        super.onDestroy()
    }
}

/**
 * Dark palette shared by the theme in onCreate and by the composables below.
 */
private val Bg = Color(0xFF0B1114)
private val Panel = Color(0xFF151F23)
private val Aqua = Color(0xFF55E6C1)
private val Muted = Color(0xFF9BB0B5)

// GATT service and characteristics exposed by the glove
private val ServiceUuid: UUID = UUID.fromString("7b7a0001-6a4d-4f10-9c0d-4a49524d4f01")
private val CommandUuid: UUID = UUID.fromString("7b7a0002-6a4d-4f10-9c0d-4a49524d4f01")
private val StatusUuid: UUID = UUID.fromString("7b7a0003-6a4d-4f10-9c0d-4a49524d4f01")
/**
 * Standard Client Characteristic Configuration Descriptor; writing the enable-notification value
 * to it makes the glove push status updates.
 */
private val CccdUuid: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

/**
 * Stateless: it draws only what it is given and reports every action through the lambdas, so all
 * Bluetooth logic stays in MainActivity.
 */
@Composable
private fun DraleRenScreen(
    status: String,
    connected: Boolean,
    devices: List<DeviceItem>,
    sensitivity: Float,
    deadzone: Float,
    logLine: String,
    onScan: () -> Unit,
    onConnect: (BluetoothDevice) -> Unit,
    onSensitivity: (Float) -> Unit,
    onDeadzone: (Float) -> Unit,
    onApply: () -> Unit,
    onSave: () -> Unit,
    onRead: () -> Unit,
    onCalibrate: () -> Unit,
    onReset: () -> Unit
) {
    Column(
        Modifier.fillMaxSize().background(Bg).verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("AIR MOUSE", color = Aqua, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 3.sp)
                Text("Control Center", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text("Configuración del guante", color = Muted, fontSize = 14.sp)
            }
            Box(
                Modifier.size(54.dp).background(Aqua.copy(alpha = 0.13f), RoundedCornerShape(18.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text("AM", color = Aqua, fontSize = 21.sp, fontWeight = FontWeight.Black)
            }
        }

        Card(shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = Panel)) {
            Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Small round indicator: aqua when connected, orange otherwise, matching the
                    // label next to it.
                    Box(
                        Modifier.size(9.dp).background(
                            if (connected) Aqua else Color(0xFFFFB86B),
                            RoundedCornerShape(50)
                        )
                    )
                    Spacer(Modifier.width(9.dp))
                    Text(
                        if (connected) "GUANTE CONECTADO" else "GUANTE DESCONECTADO",
                        color = if (connected) Aqua else Color(0xFFFFB86B),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(status, color = Color.White, fontSize = 14.sp)
                Button(
                    onClick = onScan,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Aqua, contentColor = Bg)
                ) { Text("Buscar guante") }
                // One row per found device; Conectar passes the underlying BluetoothDevice back to
                // connect.
                devices.forEach { device ->
                    Row(
                        Modifier.fillMaxWidth().background(Bg, RoundedCornerShape(12.dp)).padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(device.name, color = Color.White, fontWeight = FontWeight.SemiBold)
                            Text(device.address, color = Muted, fontSize = 11.sp)
                        }
                        TextButton(onClick = { onConnect(device.device) }) { Text("Conectar") }
                    }
                }
            }
        }

        Card(shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = Panel)) {
            Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("AJUSTES DEL CURSOR", color = Aqua, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Sensibilidad", Modifier.weight(1f), color = Color.White, fontSize = 17.sp)
                    // Locale.US keeps a dot separator, matching the format sent in the SET:SENS
                    // command.
                    Text("%.2f".format(Locale.US, sensitivity), color = Aqua, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
                // Ten steps in 0.25..3 give 12 positions 0.25 apart (2.75 / 11), so values snap to
                // 0.25, 0.5, … 3.0.
                Slider(
                    value = sensitivity,
                    onValueChange = onSensitivity,
                    valueRange = 0.25f..3f,
                    steps = 10,
                    colors = SliderDefaults.colors(thumbColor = Aqua, activeTrackColor = Aqua)
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Punto muerto", Modifier.weight(1f), color = Color.White, fontSize = 17.sp)
                    Text(deadzone.toInt().toString(), color = Aqua, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
                // Nineteen steps in 0..20 give 21 positions one unit apart, so the deadzone always
                // moves in whole numbers.
                Slider(
                    value = deadzone,
                    onValueChange = onDeadzone,
                    valueRange = 0f..20f,
                    steps = 19,
                    colors = SliderDefaults.colors(thumbColor = Aqua, activeTrackColor = Aqua)
                )
                // Sends the slider values to the glove; moving a slider alone changes only local
                // state.
                Button(
                    onClick = onApply,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Aqua, contentColor = Bg)
                ) { Text("Aplicar ajustes") }
                // Sends SAVE; the glove's "SAVED" reply turns into a confirmation in the status
                // line.
                OutlinedButton(
                    onClick = onSave,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Aqua)
                ) { Text("Guardar en el guante") }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        onClick = onRead,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)
                    ) { Text("Leer") }
                    OutlinedButton(
                        onClick = onCalibrate,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)
                    ) { Text("Calibrar") }
                    OutlinedButton(
                        onClick = onReset,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)
                    ) { Text("Reset") }
                }
            }
        }

        Card(shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = Panel)) {
            Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                Text("ÚLTIMO MENSAJE DEL GUANTE", color = Aqua, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                // Shows the latest notification text exactly as received, before any parsing.
                Text(logLine, color = Muted, fontSize = 13.sp)
            }
        }

        Text(
            "DraleRen Control Center · Android",
            Modifier.align(Alignment.CenterHorizontally),
            color = Muted,
            fontSize = 11.sp
        )
    }
}
