package initializers

import androidx.lifecycle.ViewModel
import viewmodel.ProcessingBinding

/** Makes the picker's view model. */
class ViewModelInitializer(val type: Int) {
    fun create(): ViewModel = ProcessingBinding()
}
