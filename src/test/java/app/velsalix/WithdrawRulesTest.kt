package app.velsalix

import app.velsalix.TestSupport.read
import app.velsalix.TestSupport.write
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.functions.FirebaseFunctions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The answers of test1, the withdraw callable, that the shop's own checks don't reach. */
@RunWith(RobolectricTestRunner::class)
class WithdrawRulesTest {

    @Test
    fun withdrawRefusesUnknownCoinsOrAmountsAndShortBalances() {
        val uid = "rules-user-j6"
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(TestSupport.idToken(uid, "Rules", "r@example.com"), null))
        write("PtDB/$uid", mapOf("b" to 4000, "s" to 0, "t" to 4000))
        fun code(name: String, key: String) = (FirebaseFunctions.getInstance().getHttpsCallable("test1")
            .call(hashMapOf("key" to key, "usd" to 0, "address" to "LTCrules00000000000000000001", "name" to name)).result.data as Map<*, *>)["code"]

        assertEquals(listOf(303, 303, 303), listOf(code("Monero", "o1"), code("Bitcoin", "o5"), code("Bitcoin", "m")))
        assertEquals(301, code("Bitcoin", "o1"))
        assertEquals(4000L, read("PtDB/$uid/b").value)
        assertEquals(200, code("Litecoin", "o1"))
        assertEquals(listOf(3000L, 1000L), listOf(read("PtDB/$uid/b").value, read("PtDB/$uid/s").value))
    }
}
