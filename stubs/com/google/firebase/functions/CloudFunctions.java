// Stand-in for the app's Cloud Functions backend (not served here): the rules of its callables,
// run against the database stand-in as the signed-in user. Each answers {"code", "body"}.
package com.google.firebase.functions;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

final class CloudFunctions {
    private static int keyCounter;

    private CloudFunctions() {
    }

    static HashMap<String, Object> call(String name, Map<String, Object> data, String uid) throws FirebaseFunctionsException {
        switch (name) {
            case "login2":
                return login2(uid, String.valueOf(data.get("ref")));
            case "claimBonus":
                return claimBonus(uid, String.valueOf(data.get("code")));
            case "test1":
                return test1(uid, String.valueOf(data.get("name")), String.valueOf(data.get("key")), String.valueOf(data.get("address")));
            case "helloWorld":
                return helloWorld(uid, String.valueOf(data.get("ticker")), String.valueOf(data.get("address")));
            default:
                throw new FirebaseFunctionsException("No callable " + name, FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
    }

    /** 301 with the ban text for a banned user, 200 for a known one; else the account is made (201). */
    private static HashMap<String, Object> login2(String uid, String inviter) {
        DataSnapshot ban = entry("Ban", uid);
        if (ban != null) {
            return answer(301, String.valueOf(ban.getValue()));
        }
        if (entry("PtDB", uid) != null) {
            return answer(200, "Welcome back");
        }
        Map<String, Object> points = new HashMap<>();
        points.put("b", 0);
        points.put("s", 0);
        points.put("t", 0);
        root().child("PtDB").child(uid).setValue(points);
        // Only an existing user other than the new one can be credited with the invitation.
        if (!inviter.equals(uid) && entry("PtDB", inviter) != null) {
            DatabaseReference invitations = root().child("ref").child(inviter).child("total");
            invitations.setValue(number(invitations.get().getResult()) + 1);
        }
        return answer(201, "Welcome");
    }

    /** Bonus/<code> holds its coins c, its expiry e (ms) and the users u who claimed it. */
    private static HashMap<String, Object> claimBonus(String uid, String code) {
        DataSnapshot bonus = entry("Bonus", code);
        if (bonus == null) {
            return answer(302, "Code is wrong");
        }
        if (bonus.child("u").child(uid).exists()) {
            return answer(300, "Code already used");
        }
        if (System.currentTimeMillis() > number(bonus.child("e"))) {
            return answer(301, "Code expired");
        }
        long coins = number(bonus.child("c"));
        DatabaseReference points = root().child("PtDB").child(uid);
        DataSnapshot current = points.get().getResult();
        points.child("b").setValue(number(current.child("b")) + coins);
        points.child("t").setValue(number(current.child("t")) + coins);
        Map<String, Object> reward = new HashMap<>();
        reward.put("n", code);
        reward.put("t", System.currentTimeMillis());
        reward.put("r", coins);
        reward.put("p", 8);
        root().child("RwDB").child(uid).child(newKey()).setValue(reward);
        root().child("Bonus").child(code).child("u").child(uid).setValue(true);
        return answer(200, coins);
    }

    /** Pays out option key (o1..o4, in USD) of coin name at m coins per USD, from the balance b. */
    private static HashMap<String, Object> test1(String uid, String name, String key, String address) {
        DataSnapshot coin = entry("Shop/Coin", name);
        if (coin == null || !key.matches("o[1-4]") || !coin.child(key).exists()) {
            return answer(303, "Unknown coin or amount");
        }
        long usd = number(coin.child(key));
        long price = number(coin.child("m")) * usd;
        DatabaseReference points = root().child("PtDB").child(uid);
        DataSnapshot current = points.get().getResult();
        if (number(current.child("b")) < price) {
            return answer(301, "Insufficient balance");
        }
        points.child("b").setValue(number(current.child("b")) - price);
        points.child("s").setValue(number(current.child("s")) + price);
        Map<String, Object> withdrawal = new HashMap<>();
        withdrawal.put("n", name + " (" + coin.child("t").getValue() + ")");
        withdrawal.put("t", System.currentTimeMillis());
        withdrawal.put("p", usd);
        withdrawal.put("s", price);
        withdrawal.put("a", address);
        withdrawal.put("k", key);
        root().child("His").child(uid).child(newKey()).setValue(withdrawal);
        return answer(200, "Withdrawal requested");
    }

    /** Saves a withdrawal address for a known coin; an address is 20 to 100 letters and digits. */
    private static HashMap<String, Object> helloWorld(String uid, String ticker, String address) {
        if (entry("Shop/Coin", ticker) == null || !address.matches("[A-Za-z0-9]{20,100}")) {
            return answer(300, "Invalid withdrawal address");
        }
        root().child("Adr").child(uid).child(ticker).child("adr").setValue(address);
        return answer(200, "Address saved");
    }

    private static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The child of parent with exactly this key, or null; a key never reaches into a path. */
    private static DataSnapshot entry(String parent, String key) {
        for (DataSnapshot child : root().child(parent).get().getResult().getChildren()) {
            if (child.getKey().equals(key)) {
                return child;
            }
        }
        return null;
    }

    private static long number(DataSnapshot snapshot) {
        return snapshot.exists() ? ((Number) snapshot.getValue()).longValue() : 0;
    }

    /** A time-ordered key, like a push id: later rows sort after earlier ones. */
    private static synchronized String newKey() {
        return String.format("-%013d%04d", System.currentTimeMillis(), keyCounter++ % 10000);
    }

    private static HashMap<String, Object> answer(int code, Object body) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("body", body);
        return result;
    }
}
