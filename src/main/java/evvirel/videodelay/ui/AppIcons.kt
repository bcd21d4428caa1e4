package evvirel.videodelay.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.*
import androidx.compose.ui.graphics.vector.ImageVector

/** The app's icons, one name per symbol, drawn with Material rounded icons. */
object AppIcons {
    val android: ImageVector get() = Icons.Rounded.PhoneAndroid
    val athlete: ImageVector get() = Icons.Rounded.DirectionsRun
    val autoRecord: ImageVector get() = Icons.Rounded.FiberSmartRecord
    val battery: ImageVector get() = Icons.Rounded.BatteryFull
    val Burn: ImageVector get() = Icons.Rounded.Layers
    val camera: ImageVector get() = Icons.Rounded.Cameraswitch
    val Checklist: ImageVector get() = Icons.Rounded.Checklist
    val checkmark: ImageVector get() = Icons.Rounded.Check
    val chevronDown: ImageVector get() = Icons.Rounded.ExpandMore
    val clockThin: ImageVector get() = Icons.Rounded.Schedule
    val close: ImageVector get() = Icons.Rounded.Close
    val console: ImageVector get() = Icons.Rounded.CastConnected
    val copied: ImageVector get() = Icons.Rounded.Check
    val delete: ImageVector get() = Icons.Rounded.Delete
    val disconnect: ImageVector get() = Icons.Rounded.LinkOff
    val Display: ImageVector get() = Icons.Rounded.Monitor
    val download: ImageVector get() = Icons.Rounded.Download
    val ear: ImageVector get() = Icons.Rounded.Hearing
    val Enlarge: ImageVector get() = Icons.Rounded.OpenInFull
    val FarSound: ImageVector get() = Icons.Rounded.SurroundSound
    val filling: ImageVector get() = Icons.Rounded.HourglassBottom
    val FilmStack: ImageVector get() = Icons.Rounded.VideoLibrary
    val framing: ImageVector get() = Icons.Rounded.CropFree
    val gallery: ImageVector get() = Icons.Rounded.VideoLibrary
    val grid: ImageVector get() = Icons.Rounded.GridOn
    val home: ImageVector get() = Icons.Rounded.Home
    val hot: ImageVector get() = Icons.Rounded.DeviceThermostat
    val info: ImageVector get() = Icons.Rounded.Info
    val Ipad: ImageVector get() = Icons.Rounded.TabletMac
    val iphone: ImageVector get() = Icons.Rounded.PhoneIphone
    val landscape: ImageVector get() = Icons.Rounded.StayCurrentLandscape
    val lines: ImageVector get() = Icons.Rounded.LineAxis
    val mac: ImageVector get() = Icons.Rounded.LaptopMac
    val minus: ImageVector get() = Icons.Rounded.Remove
    val noConsole: ImageVector get() = Icons.Rounded.Cast
    val noPicture: ImageVector get() = Icons.Rounded.VideocamOff
    val pause: ImageVector get() = Icons.Rounded.Pause
    val phone: ImageVector get() = Icons.Rounded.Smartphone
    val play: ImageVector get() = Icons.Rounded.PlayArrow
    val plus: ImageVector get() = Icons.Rounded.Add
    val quiet: ImageVector get() = Icons.Rounded.VolumeDown
    val saved: ImageVector get() = Icons.Rounded.CheckCircle
    val savedCheck: ImageVector get() = Icons.Rounded.CheckCircle
    val saving: ImageVector get() = Icons.Rounded.Downloading
    val scan: ImageVector get() = Icons.Rounded.QrCodeScanner
    val settings: ImageVector get() = Icons.Rounded.Settings
    val share: ImageVector get() = Icons.Rounded.Share
    val Shrink: ImageVector get() = Icons.Rounded.CloseFullscreen
    val skeleton: ImageVector get() = Icons.Rounded.AccessibilityNew
    val speed: ImageVector get() = Icons.Rounded.Speed
    val startDelay: ImageVector get() = Icons.Rounded.History
    val startRecord: ImageVector get() = Icons.Rounded.FiberManualRecord
    val stats: ImageVector get() = Icons.Rounded.BarChart
    val stepBack: ImageVector get() = Icons.Rounded.SkipPrevious
    val stepForward: ImageVector get() = Icons.Rounded.SkipNext
    val timer: ImageVector get() = Icons.Rounded.Timer
    val warning: ImageVector get() = Icons.Rounded.Warning
    val webcam: ImageVector get() = Icons.Rounded.Videocam
    val Windows: ImageVector get() = Icons.Rounded.DesktopWindows
}
