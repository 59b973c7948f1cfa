/*
 * Drives MainActivity under Robolectric through its Compose semantics tree, checking the glove
 * flow from permission request and scan to connection, commands and replies. RecordingGatt
 * replaces the BluetoothGatt shadow, so each written command is kept in order and each write is
 * answered only when the main looper runs, one at a time. Helpers find nodes by text or slider
 * range, invoke their semantics actions and then idle the main looper, so posted callbacks and
 * recomposition settle before assertions. connectGlove is the shared setup for the connected
 * tests: it leaves GET and INFO in the write log, which later tests drop.
 */
package com.draleren.control

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.UUID
import kotlin.coroutines.ContinuationInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf

/**
 * Keeps every command written to the glove, where Robolectric keeps only the latest, and like the
 * stack takes one write at a time, answering it on the main looper.
 */
@Implements(BluetoothGatt::class)
class RecordingGatt : ShadowBluetoothGatt() {
    /**
     * The BluetoothGatt this shadow is attached to, handed to the app's callback so it receives
     * its own gatt object.
     */
    @RealObject private lateinit var real: BluetoothGatt
    /**
     * True from an accepted write until its answer runs on the main looper.
     */
    private var busy = false
    /**
     * Values of accepted characteristic writes, decoded as strings, in the order they were
     * accepted; descriptor writes are not added here.
     */
    val writes = mutableListOf<String>()
    /**
     * Characteristics for which notifications were enabled; disabling never removes an entry.
     */
    val notifying = mutableListOf<BluetoothGattCharacteristic?>()

    /**
     * While an earlier answer is still queued this returns ERROR_GATT_WRITE_REQUEST_BUSY, so a
     * second write issued before the looper runs is refused. The flag is cleared before answer()
     * runs, so a write made from inside the callback is accepted.
     */
    private fun answerLater(answer: () -> Unit): Int {
        if (busy) return BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY
        busy = true
        Handler(Looper.getMainLooper()).post { busy = false; answer() }
        return BluetoothStatusCodes.SUCCESS
    }

    /**
     * The value is recorded only when the write was accepted, so a busy refusal leaves writes
     * unchanged.
     */
    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Int =
        answerLater { gattCallback.onCharacteristicWrite(real, characteristic, BluetoothGatt.GATT_SUCCESS) }
            .also { if (it == BluetoothStatusCodes.SUCCESS) writes += String(value) }

    /**
     * Stores the value on the descriptor so a test can check it later, e.g. that cccd holds
     * ENABLE_NOTIFICATION_VALUE after connecting.
     */
    @Implementation
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor, value: ByteArray): Int =
        answerLater { gattCallback.onDescriptorWrite(real, descriptor, BluetoothGatt.GATT_SUCCESS) }
            .also { if (it == BluetoothStatusCodes.SUCCESS) descriptor.value = value }

    /**
     * Records the call, then returns the superclass result unchanged.
     */
    @Implementation
    override fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic?, enable: Boolean): Boolean {
        if (enable) notifying += characteristic
        return super.setCharacteristicNotification(characteristic, enable)
    }
}

/**
 * JUnit creates a new instance for each test, so every field below, including statusChar with the
 * cccd added in connectGlove, is fresh in each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingGatt::class])
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    /**
     * Lazy so a test can grant permissions and set adapter state before the activity is created,
     * started and resumed on first access; idle() runs work posted during start-up.
     */
    private val activity by lazy { controller.setup().get().also { idle() } }
    /**
     * A getter, so every use reads the scanner the adapter returns at that moment.
     */
    private val scanner get() = shadowOf(adapter.bluetoothLeScanner)
    private val serviceUuid = UUID.fromString("7b7a0001-6a4d-4f10-9c0d-4a49524d4f01")
    /**
     * The notifying characteristic through which reply() delivers glove messages.
     */
    private val statusChar = BluetoothGattCharacteristic(UUID.fromString("7b7a0003-6a4d-4f10-9c0d-4a49524d4f01"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    /**
     * Added to statusChar in connectGlove; RecordingGatt.writeDescriptor stores the enable value
     * into it.
     */
    private val cccd = BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE)

    /**
     * Runs every message due now without advancing the clock; delayed messages wait for idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Compose keeps the Choreographer of the first test, whose clock Robolectric resets before each test. */
    @Before
    fun useThisTestsChoreographer() {
        // Both the dispatcher and its frame clock hold their own reference, so both are replaced;
        // setField throws if the private field name does not match.
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        listOf(dispatcher, dispatcher.frameClock).forEach { ReflectionHelpers.setField(it, "choreographer", Choreographer.getInstance()) }
    }

    /** Runs what Compose posted last, so that its dispatcher is not left waiting on a dropped message. */
    @After
    fun drain() = idle()

    /**
     * Depth-first search of the view tree for the first view that is a Compose root; null when
     * there is none.
     */
    private fun View.composeRoot(): ViewRootForTest? =
        this as? ViewRootForTest ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.composeRoot() }

    /**
     * Flattens the semantics tree in pre-order from the root, rebuilt on each call so results
     * reflect the latest composition.
     */
    private fun nodes(node: SemanticsNode = activity.window.decorView.composeRoot()!!.semanticsOwner.rootSemanticsNode): List<SemanticsNode> =
        listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * A node with several text entries contributes each of them.
     */
    private fun texts() = nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /**
     * Picks the first node whose text list has an exact match; first throws when none does, and
     * the !! fails if that node has no click action.
     */
    private fun click(text: String) {
        nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            .config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /**
     * Sliders are told apart by the top of their range, e.g. max 3 picks the one behind SET:SENS
     * and max 20 the one behind SET:DEAD.
     */
    private fun slide(max: Float, value: Float) {
        nodes().first { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range?.endInclusive == max }
            .config[SemanticsActions.SetProgress].action!!(value)
        idle()
    }

    /**
     * Recomputes texts() for each expected string, so a failure message shows the current list.
     */
    private fun assertShows(vararg expected: String) = expected.forEach { assertTrue("$it in ${texts()}", it in texts()) }

    /** Answers the latest permission request as the system dialog would. */
    private fun answerPermissions(vararg results: Int) {
        // Reuses the request code and permission array of the most recent request; results must
        // follow the order of requestedPermissions.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        idle()
    }

    /**
     * With both permissions granted and Bluetooth on, the click is expected to start a scan, which
     * report() relies on.
     */
    private fun grantAndScan() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        click("Buscar guante")
    }

    private fun device(address: String, name: String?) =
        adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }

    private fun report(device: BluetoothDevice, record: ScanRecord? = null) {
        // single() fails unless exactly one scan callback is registered, that is, unless a scan is
        // running.
        scanner.scanCallbacks.single().onScanResult(1, ScanResult(device, record, -50, 0L))
        idle()
    }

    /** Finds and connects a glove, whose service is another one when [withService] is false. */
    private fun connectGlove(withService: Boolean = true): BluetoothGatt {
        val glove = device("AA:BB:CC:DD:EE:01", "DraleRen Glove")
        // Runs when the app calls connectGatt on this device, giving that gatt a service with a
        // writable command characteristic and the notifying statusChar; with withService false the
        // service UUID is random and does not match serviceUuid.
        shadowOf(glove).setGattConnectionInterceptor { g ->
            shadowOf(g).addDiscoverableService(BluetoothGattService(if (withService) serviceUuid else UUID.randomUUID(), 0).apply {
                addCharacteristic(BluetoothGattCharacteristic(UUID.fromString("7b7a0002-6a4d-4f10-9c0d-4a49524d4f01"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
                addCharacteristic(statusChar.apply { addDescriptor(cccd) })
            })
            shadowOf(g).allowCharacteristicNotification(statusChar)
        }
        grantAndScan()
        report(glove)
        click("Conectar")
        assertShows("Conectando a DraleRen Glove…")
        // single() requires exactly one connectGatt call; notifyConnection plus idle lets
        // discovery, the descriptor write and the first commands run, leaving GET and INFO in the
        // log.
        return shadowOf(glove).bluetoothGatts.single().also { shadowOf(it).notifyConnection(glove.address); idle() }
    }

    /**
     * Shadow.extract returns the RecordingGatt attached to this gatt.
     */
    private fun writes(gatt: BluetoothGatt) = Shadow.extract<RecordingGatt>(gatt).writes

    private fun reply(gatt: BluetoothGatt, message: String) {
        // Delivers the message as if the glove notified it on statusChar.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, statusChar, message.toByteArray())
        idle()
    }

    @Test
    fun launchShowsControlCenter() {
        // 1.00 and 3 are the slider values shown before any change.
        assertShows("Control Center", "Listo para buscar", "GUANTE DESCONECTADO", "1.00", "3", "Todavía no hay mensajes del guante.")
    }

    @Test
    fun scanAsksForPermissionsAndNeedsBluetooth() {
        click("Buscar guante")
        assertEquals(listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Denying only the first permission is enough for the missing-permissions message, and no
        // scan is registered.
        answerPermissions(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)
        assertShows("Faltan permisos de Bluetooth.")
        assertTrue(scanner.scanCallbacks.isEmpty())

        shadowOf(adapter).setEnabled(true)
        click("Buscar guante")
        answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        assertShows("Buscando DraleRen…")
        assertEquals(1, scanner.scanCallbacks.size)

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(false)
        click("Buscar guante")
        assertShows("Activá Bluetooth en el celular.")
    }

    @Test
    fun scanListsGlovesOnceAndTimesOut() {
        grantAndScan()
        // 18 bytes: length 17 (the type byte plus 16 UUID bytes), type 7, then the service UUID
        // low half first, each half little-endian, so the whole UUID appears in reversed byte
        // order.
        val advertised = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put(17).put(7)
            .putLong(serviceUuid.leastSignificantBits).putLong(serviceUuid.mostSignificantBits).array()
        report(device("AA:BB:CC:DD:EE:01", "DraleRen Glove"))
        // The same address reported twice must be listed once, as asserted below.
        report(device("AA:BB:CC:DD:EE:01", "DraleRen Glove"))
        // Listed through its advertised service UUID although its name differs; Headphones has
        // neither and is left out.
        report(device("AA:BB:CC:DD:EE:02", "AirGlove"), ScanRecord.parseFromBytes(advertised))
        report(device("AA:BB:CC:DD:EE:03", "Headphones"))
        assertShows("DraleRen encontrado. Tocá Conectar.", "DraleRen Glove", "AA:BB:CC:DD:EE:01", "AirGlove", "AA:BB:CC:DD:EE:02")
        assertEquals(1, texts().count { it == "AA:BB:CC:DD:EE:01" })
        assertFalse("Headphones" in texts())
        scanner.scanCallbacks.single().onScanFailed(2)
        idle()
        assertShows("Falló la búsqueda Bluetooth (código 2).")

        // Ten seconds of looper time is expected to be enough for the scan to stop and unregister
        // its callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(scanner.scanCallbacks.isEmpty())
        // A new scan clears earlier results, so AirGlove is gone until reported again.
        click("Buscar guante")
        assertFalse("AirGlove" in texts())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // A full timeout with no report ends with the not-found message.
        assertShows("No se encontró. Encendé el guante y probá de nuevo.")
        assertTrue(scanner.scanCallbacks.isEmpty())
    }

    @Test
    fun connectEnablesNotificationsAndAsksForSettings() {
        val gatt = connectGlove()
        assertShows("GUANTE CONECTADO", "Enviado: INFO")
        // Both commands appear only if the app waits for each write's answer, since a write made
        // while RecordingGatt is busy is refused and not recorded.
        assertEquals(listOf("GET", "INFO"), writes(gatt))
        assertEquals(listOf(statusChar), Shadow.extract<RecordingGatt>(gatt).notifying)
        assertTrue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE.contentEquals(cccd.value))

        shadowOf(gatt).notifyDisconnection("AA:BB:CC:DD:EE:01")
        idle()
        assertShows("Desconectado", "GUANTE DESCONECTADO")
        click("Leer")
        assertShows("Primero conectá el DraleRen.")
        // Still two writes: the refused Leer sends nothing.
        assertEquals(listOf("GET", "INFO"), writes(gatt))

        // Destroying the activity must leave no scan registered and close the gatt.
        controller.destroy()
        assertTrue(scanner.scanCallbacks.isEmpty())
        assertTrue(shadowOf(gatt).isClosed)
    }

    @Test
    fun gloveWithoutServiceRefusesCommands() {
        val gatt = connectGlove(withService = false)
        click("Leer")
        // The status still says connected, yet commands are refused.
        assertShows("GUANTE CONECTADO", "Primero conectá el DraleRen.")
        assertTrue(writes(gatt).isEmpty())
    }

    @Test
    fun applySendsCursorSettings() {
        val gatt = connectGlove()
        slide(3f, 1.5f)
        slide(20f, 7f)
        assertShows("1.50", "7")
        click("Aplicar ajustes")
        // drop(2) skips the GET and INFO sent on connection.
        assertEquals(listOf("SET:SENS:1.50", "SET:DEAD:7"), writes(gatt).drop(2))
    }

    @Test
    fun saveWritesSaveAndConfirms() {
        val gatt = connectGlove()
        click("Guardar en el guante")
        assertEquals("SAVE", writes(gatt).last())
        reply(gatt, "SAVED")
        assertShows("Configuración guardada en el guante.")
    }

    @Test
    fun readRepliesMoveSlidersWithinRange() {
        val gatt = connectGlove()
        click("Leer")
        assertEquals(listOf("GET", "INFO", "GET"), writes(gatt))
        // Out-of-range values are clamped to each slider's maximum: SENS=5 shows as 3.00 and
        // DEAD=25 as 20, with the raw reply shown too.
        reply(gatt, "SENS=5;DEAD=25")
        assertShows("SENS=5;DEAD=25", "3.00", "20")
        // Each single-setting reply moves only its own slider.
        reply(gatt, "SENS_SET=0.75")
        reply(gatt, "DEAD_SET=4")
        assertShows("0.75", "4")
    }

    @Test
    fun calibrateAndResetWriteTheirCommands() {
        val gatt = connectGlove()
        click("Calibrar")
        click("Reset")
        assertEquals(listOf("CALIBRATE", "RESET"), writes(gatt).drop(2))
        assertShows("Enviado: RESET")
    }

    @Test
    fun nameReplyShowsInStatus() {
        val gatt = connectGlove()
        reply(gatt, "NAME=X;V2")
        // The semicolon in the reply is shown as a space in the status line.
        assertShows("Conectado · NAME=X V2")
    }

    @Test
    fun commandWithoutGloveIsRefused() {
        // No connectGlove here, so the command is refused before any gatt exists.
        click("Aplicar ajustes")
        assertShows("Primero conectá el DraleRen.")
    }
}
