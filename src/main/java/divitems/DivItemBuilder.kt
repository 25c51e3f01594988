package divitems

import divdata.DivData
import divview.DivViewContext
import expressions.ExpressionResolver

/** Collects the items of a layout description, the items of its containers in place of the containers. */
class DivItemBuilder(val owner: Any?, val context: DivViewContext?, val resolver: ExpressionResolver) {
    val items = ArrayList<Any>()

    fun collect(div: DivData, resolver: ExpressionResolver) {
        for (item in div.items) {
            if (item is DivData) collect(item, resolver) else items.add(item)
        }
    }
}
