package fragment

import androidx.fragment.app.Fragment

/** Told by the holder of a fragment. */
interface FragmentCallback

/** A fragment that hosts others. */
class HostFragment : Fragment()
