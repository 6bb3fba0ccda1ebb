package ui.main

import ae.h_2
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.j0_2
import androidx.lifecycle.k0_2
import androidx.lifecycle.l0_2
import androidx.lifecycle.w_2
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction
import p1.b_2
import p1.d_2
import r1.e_2
import t1.q_2

class MainViewModel : k0_2() {

    private val searchQuery = w_2<String>("")

    /**
     * Re-queries on every search change. Blank text lists everything. Digits-only text goes as the
     * first argument of dao.e and other text as the second, with the unused one empty.
     */
    val transactions: LiveData<List<b_2>> = j0_2.b(searchQuery) { searchQuery ->
        e_2.c().let { dao ->
            if (searchQuery.isNullOrBlank()) {
                dao.a()
            } else if (TextUtils.isDigitsOnly(searchQuery)) {
                dao.e(searchQuery, "")
            } else {
                dao.e("", searchQuery)
            }
        }
    }

    val throwables: LiveData<List<d_2>> = e_2.b().a()

    fun clearTransactions() {
        h_2.d(l0_2.a(this)) {
            e_2.c().b()
        }
        // Runs right after the delete is started, not after it completes.
        q_2.a()
    }

    fun search(searchQuery: String) {
        this.searchQuery.p(searchQuery)
    }

    fun clearThrowables() {
        h_2.d(l0_2.a(this)) {
            e_2.b().c()
        }
    }

    suspend fun getTransactionsOnce(): List<HttpTransaction> {
        return e_2.c().d()
    }
}
