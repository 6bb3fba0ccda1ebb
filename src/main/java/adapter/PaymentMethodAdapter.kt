package adapter

import android.content.Context
import android.widget.ArrayAdapter
import app.model.PaymentMethod

/** The spinner's rows: the name of each payment method. */
class PaymentMethodAdapter(context: Context, methods: List<PaymentMethod>) :
    ArrayAdapter<String?>(context, android.R.layout.simple_spinner_item, methods.map { it.name })
