/*
 * Acts as two callbacks for the main activity. The no-argument invoke builds an input widget or a
 * system object, and the one-argument invoke reacts to a button press, a Boolean section toggle or
 * an Int value. Each built input is also stored on the activity, which reads it back later, as the
 * processor-read branches do with hostInput. Processor reads run on activity.executor as
 * ProcessorReadTask, and progress updates are posted through activity.handler. In cloud mode, a
 * named command is queued instead of contacting the processor.
 */
package app.control

import android.app.AlertDialog
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import cz.calvotia.novastar.KioskDeviceAdminReceiver
import cz.calvotia.novastar.MainActivity

// Builds the settings screen's views and handles its button and switch callbacks, picked by screenId
class ScreenActionHandler(@JvmField val activity: MainActivity, @JvmField val screenId: Int) : () -> Any, (Any?) -> Any {
	/**
	 * Returns the built object. Every id except 13, 17 and 22 also stores its view on the
	 * activity, and any id not listed falls to the token summary view.
	 */
	override fun invoke(): Any {
		return when (screenId) {
			2 -> {
				val spinner = Spinner(activity)
				val labels = listOf("Local", "Cloud / Node")
				spinner.adapter = ThemedSpinnerAdapter(
					activity,
					labels,
				)
				spinner.background = activity.inputBackground(MainActivity.COLOR_BLUE)
				spinner.setPadding(activity.dp(8), 0, activity.dp(8), 0)
				// Index 1 is the Cloud / Node label, so it matches cloudMode being true.
				spinner.setSelection(if (activity.cloudMode) 1 else 0, false)
				spinner.onItemSelectedListener = CloudModeSpinnerListener(activity)
				activity.connectionSpinner = spinner
				spinner
			}
			3 -> {
				val editText = EditText(activity)
				editText.hint = "192.168.1.11"
				editText.setText(activity.prefs().getString("processor_host", "192.168.1.11"))
				editText.inputType = InputType.TYPE_CLASS_TEXT
				activity.styleTextInput(editText)
				activity.hostInput = editText
				editText
			}
			4 -> {
				val spinner = Spinner(activity)
				// LOCKED and LITE licenses are offered only VX1000 and MCTRL4K, while other modes
				// get every ControllerModel entry.
				val allowed = if (activity.mode == LicenseMode.LOCKED || activity.mode == LicenseMode.LITE) {
					listOf(ControllerModel.VX1000, ControllerModel.MCTRL4K)
				} else {
					ControllerModel.entries
				}
				// A saved model outside the offered list is reset before the adapter is built, so
				// the spinner selection matches activity.model.
				if (activity.model !in allowed) {
					activity.model = ControllerModel.VX1000
				}
				spinner.adapter = ThemedSpinnerAdapter(
					activity,
					allowed.map { it.label },
				)
				spinner.background = activity.inputBackground(MainActivity.COLOR_BLUE)
				spinner.setPadding(activity.dp(8), 0, activity.dp(8), 0)
				// Falls back to index 0 if the model is missing from the list.
				val selectedIndex = allowed.indexOf(activity.model).takeIf { it >= 0 } ?: 0
				spinner.setSelection(selectedIndex, false)
				// The listener gets the same list as the adapter, so a chosen position refers to
				// the same model.
				spinner.onItemSelectedListener = InputSpinnerListener(
					activity,
					allowed,
					0,
				)
				activity.modelSpinner = spinner
				spinner
			}
			5 -> {
				val editText = EditText(activity)
				editText.setText(activity.prefs().getString("cloud_url", "https://cloud.ledwall.example"))
				editText.inputType = InputType.TYPE_CLASS_TEXT
				activity.styleTextInput(editText)
				activity.cloudUrlInput = editText
				editText
			}
			6 -> {
				val editText = EditText(activity)
				editText.setText(activity.prefs().getString("cloud_agent", ""))
				editText.inputType = InputType.TYPE_CLASS_TEXT
				activity.styleTextInput(editText)
				activity.cloudAgentInput = editText
				editText
			}
			// Ids 13, 17 and 22 return system or helper objects rather than views and store
			// nothing on the activity.
			13 -> activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
			17 -> ComponentName(activity, KioskDeviceAdminReceiver::class.java)
			22 -> TokenStore(activity)
			23 -> {
				val editText = EditText(activity)
				editText.setText(activity.clusterColumns.toString())
				// The cluster size gets a numeric keyboard.
				editText.inputType = InputType.TYPE_CLASS_NUMBER
				activity.styleTextInput(editText)
				activity.serviceGridClusterCols = editText
				editText
			}
			24 -> {
				val editText = EditText(activity)
				editText.setText(activity.clusterRows.toString())
				editText.inputType = InputType.TYPE_CLASS_NUMBER
				activity.styleTextInput(editText)
				activity.serviceGridClusterRows = editText
				editText
			}
			25 -> {
				val editText = EditText(activity)
				editText.setText(activity.serviceGridHost)
				editText.hint = "10.0.1.31"
				editText.inputType = InputType.TYPE_CLASS_TEXT
				activity.styleTextInput(editText)
				activity.serviceGridNodeHost = editText
				editText
			}
			else -> {
				// The default branch shows the token summary in bold monospace on a background
				// colored by licenseColor.
				val view = TextView(activity).apply {
					text = activity.tokenSummaryText()
					setTextSize(14f)
					setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
					setTextColor(activity.TEXT_PRIMARY)
					gravity = android.view.Gravity.CENTER_VERTICAL
					setPadding(activity.dp(12), 0, activity.dp(12), 0)
					background = activity.inputBackground(activity.licenseColor())
				}
				activity.tokenSummary = view
				view
			}
		}
	}

	/**
	 * Always returns Unit. Ids 0, 1, 12, 14, 15, 16, 18, 20 and 21 restyle the pressed button with
	 * a filled state list before acting, while 19 only relabels it.
	 */
	override fun invoke(result: Any?): Any {
		when (screenId) {
			0 -> {
				val button = result as Button
				button.background = activity.buttonStateList(MainActivity.COLOR_BLUE, true)
				button.setTextColor(activity.TEXT_DARK)
				activity.showTokenDialog()
			}
			1 -> {
				val button = result as Button
				button.background = activity.buttonStateList(MainActivity.COLOR_GREEN, true)
				button.setTextColor(activity.TEXT_DARK)
				activity.showUpgradeDialog()
			}
			// Ids 7 to 11 store a section's expanded state taken from the Boolean result.
			7 -> activity.inputsExpanded = (result as Boolean)
			8 -> activity.testPatternsExpanded = (result as Boolean)
			9 -> activity.presetsExpanded = (result as Boolean)
			10 -> activity.layerResizeExpanded = (result as Boolean)
			11 -> activity.layerUpdateExpanded = (result as Boolean)
			12 -> {
				val button = result as Button
				button.background = activity.buttonStateList(MainActivity.COLOR_BLUE, true)
				button.setTextColor(activity.TEXT_DARK)
				activity.enableKiosk()
			}
			14 -> {
				val button = result as Button
				button.background = activity.buttonStateList(MainActivity.COLOR_GREEN, true)
				button.setTextColor(activity.TEXT_DARK)
				// Nothing beyond the restyle happens until both the host input and the config
				// readback exist. Cloud mode is checked before the model, so a cloud setup queues
				// a command even for API models.
				if (activity.hostInput != null && activity.configScreenReadback != null) {
					when {
						activity.cloudMode -> {
							activity.configScreenText = "Config screen\nCloud command queued"
							activity.refreshConfigScreen()
							activity.queueCloudCommand("Read config screen", "read_config_screen", mapOf("model" to activity.model.label))
						}
						activity.model.isApiModel() -> {
							activity.configScreenText = "Config screen\nVX only"
							activity.refreshConfigScreen()
							activity.setStatus(activity.COLOR_ERROR, "Config readback is VX-only")
						}
						else -> {
							val hostInput = activity.hostInput
								?: throw UninitializedPropertyAccessException("lateinit property hostInput has not been initialized")
							// The host text is trimmed on this thread, and only the read itself
							// runs on the executor. ProcessorReadTask gets 1 here and 2 for the
							// receiving-card scan.
							val host = ViewFactory.trimmedText(hostInput)
							val port = activity.model.port
							activity.configScreenText = "Config screen\nReading..."
							activity.refreshConfigScreen()
							activity.setStatus(activity.COLOR_INFO, "Reading config...")
							activity.executor.execute(ProcessorReadTask(activity, host, port, 1))
						}
					}
				}
			}
			15 -> {
				val button = result as Button
				button.background = activity.buttonStateList(MainActivity.COLOR_BLUE, true)
				button.setTextColor(activity.TEXT_DARK)
				activity.showTokenDialog()
			}
			16 -> {
				val button = result as Button
				button.background = activity.buttonStateList(MainActivity.COLOR_GREEN, true)
				button.setTextColor(activity.TEXT_DARK)
				val content = LinearLayout(activity)
				content.orientation = LinearLayout.VERTICAL
				content.setPadding(activity.dp(8), activity.dp(6), activity.dp(8), 0)
				// LiteSignupListener takes these fields by index, so the order is company, name,
				// e-mail and password as 0 to 3.
				val fields = listOf(
					activity.createTextInput(InputType.TYPE_CLASS_TEXT, "Company / event name"),
					activity.createTextInput(InputType.TYPE_CLASS_TEXT, "Your name"),
					activity.createTextInput(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "E-mail"),
					activity.createTextInput(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, "Password min 8 chars"),
				)
				fields.forEach { field ->
					content.addView(field, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(48)).apply {
						setMargins(0, 0, 0, activity.dp(8))
					})
				}
				// The positive button gets a null listener here. The listener attached on show
				// receives the dialog and the four fields.
				val dialog = AlertDialog.Builder(activity)
					.setTitle("Free LedWall Lite")
					.setView(content)
					.setNegativeButton("Cancel", null)
					.setPositiveButton("Create token", null)
					.create()
				dialog.setOnShowListener(LiteSignupListener(dialog, fields[0], fields[1], fields[2], fields[3], activity))
				dialog.show()
			}
			18 -> {
				val button = result as Button
				button.background = activity.buttonStateList(MainActivity.COLOR_CYAN, true)
				button.setTextColor(activity.TEXT_DARK)
				activity.showUpgradeDialog()
			}
			19 -> {
				val view: TextView = result as Button
				// Flips the details flag, labels the button with the next action and redraws the
				// receiving cards.
				val showDetails = !activity.detailsVisible
				activity.detailsVisible = showDetails
				view.text = if (showDetails) "Hide details" else "Show details"
				activity.refreshReceivingCards()
			}
			20 -> {
				val button = result as Button
				button.background = activity.buttonStateList(MainActivity.COLOR_CORAL, true)
				button.setTextColor(activity.TEXT_DARK)
				// Requires both hostInput and receivingCardsStatus, otherwise the press only
				// restyles the button.
				if (activity.hostInput != null) {
					val cardsStatus = activity.receivingCardsStatus
					if (cardsStatus != null) {
						when {
							activity.cloudMode -> {
								cardsStatus.text = "Cloud command queued"
								activity.queueCloudCommand(
									"Read receiving cards",
									"read_receiving_cards",
									mapOf("model" to activity.model.label),
								)
							}

							activity.model.isApiModel() -> {
								// For API models, the stored text and the status view get the same
								// message.
								activity.receivingCardsText = "Receiving cards monitor is VX-only"
								(activity.receivingCardsStatus
									?: throw UninitializedPropertyAccessException("lateinit property receivingCardsStatus has not been initialized"))
									.text = "Receiving cards monitor is VX-only"
								activity.setStatus(activity.COLOR_ERROR, "Monitor not available")
							}

							else -> {
								val hostInput = activity.hostInput
									?: throw UninitializedPropertyAccessException("lateinit property hostInput has not been initialized")
								val host = ViewFactory.trimmedText(hostInput)
								val port = activity.model.port
								(activity.receivingCardsStatus
									?: throw UninitializedPropertyAccessException("lateinit property receivingCardsStatus has not been initialized"))
									.text = "Scanning ${activity.scanIndexes().joinToString(", ") { ValueFormatter(5).invoke(it) as String }}..."
								// The status text set above lists each index from scanIndexes,
								// formatted by ValueFormatter(5), before the read is started on
								// the executor.
								activity.setStatus(activity.COLOR_INFO, "Reading cards...")
								activity.executor.execute(ProcessorReadTask(activity, host, port, 2))
							}
						}
					}
				}
			}
			21 -> {
				val button = result as Button
				button.background = activity.buttonStateList(MainActivity.COLOR_AMBER, true)
				button.setTextColor(activity.TEXT_DARK)
				activity.readStatus()
			}
			else -> {
				// Any other id treats result as an Int port and posts ScanProgressUpdater to
				// activity.handler, so the update runs on that handler's thread.
				val port = result as Int
				activity.handler.post(ScanProgressUpdater(activity, port))
			}
		}
		return Unit
	}
}
