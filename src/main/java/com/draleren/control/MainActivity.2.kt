package com.draleren.control

import android.bluetooth.BluetoothDevice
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import java.util.UUID

private val Bg = Color(0xFF0B1114)
private val Panel = Color(0xFF151F23)
private val Aqua = Color(0xFF55E6C1)
private val Muted = Color(0xFF9BB0B5)

// GATT service and characteristics exposed by the glove
private val ServiceUuid: UUID = UUID.fromString("7b7a0001-6a4d-4f10-9c0d-4a49524d4f01")
private val CommandUuid: UUID = UUID.fromString("7b7a0002-6a4d-4f10-9c0d-4a49524d4f01")
private val StatusUuid: UUID = UUID.fromString("7b7a0003-6a4d-4f10-9c0d-4a49524d4f01")
/**
 * Standard Client Characteristic Configuration Descriptor (0x2902 on the Bluetooth base UUID).
 * Writing it turns on notifications for a characteristic.
 */
private val CccdUuid: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

/**
 * Stateless screen: every value comes in as a parameter and every user action goes out through a
 * callback, so the caller owns all state.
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
    // Modifier order matters here: the background fills the whole screen, and the padding sits
    // inside the scroll so it scrolls along with the content.
    Column(
        Modifier.fillMaxSize().background(Bg).verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) takes the remaining width so the badge stays pinned to the right edge.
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
                    // RoundedCornerShape(50) is a percentage, so the 9 dp box draws as a circle.
                    // It uses the same colour as the label so both flip together on connection
                    // state.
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
                // Rows are built eagerly inside the scrolling column rather than a lazy list. An
                // empty list shows no rows below the scan button.
                devices.forEach { device ->
                    Row(
                        Modifier.fillMaxWidth().background(Bg, RoundedCornerShape(12.dp)).padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(device.name, color = Color.White, fontWeight = FontWeight.SemiBold)
                            Text(device.address, color = Muted, fontSize = 11.sp)
                        }
                        // Passes the BluetoothDevice held by this entry. The name and address
                        // shown above are display text only.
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
                    // Locale.US keeps a decimal point (for example "0.25") whatever the device
                    // locale, which would otherwise give "0,25" in Spanish.
                    Text("%.2f".format(Locale.US, sensitivity), color = Aqua, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
                // steps = 10 splits 0.25..3 into 11 equal gaps of 0.25, so the thumb snaps to
                // 0.25, 0.50, … 3.00, twelve positions in all.
                Slider(
                    value = sensitivity,
                    onValueChange = onSensitivity,
                    valueRange = 0.25f..3f,
                    steps = 10,
                    colors = SliderDefaults.colors(thumbColor = Aqua, activeTrackColor = Aqua)
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Punto muerto", Modifier.weight(1f), color = Color.White, fontSize = 17.sp)
                    // toInt() drops any fraction.
                    Text(deadzone.toInt().toString(), color = Aqua, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
                // steps = 19 splits 0..20 into 20 gaps of 1, so the thumb snaps to whole numbers
                // 0..20, which is what the integer label above shows.
                Slider(
                    value = deadzone,
                    onValueChange = onDeadzone,
                    valueRange = 0f..20f,
                    steps = 19,
                    colors = SliderDefaults.colors(thumbColor = Aqua, activeTrackColor = Aqua)
                )
                Button(
                    onClick = onApply,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Aqua, contentColor = Bg)
                ) { Text("Aplicar ajustes") }
                OutlinedButton(
                    onClick = onSave,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Aqua)
                ) { Text("Guardar en el guante") }
                // Each of the three buttons has weight 1f, so they share the row width equally.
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
