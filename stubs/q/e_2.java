// Stand-in for the shrunk kotlin.text.MatcherMatchResult: a holds the matcher, a() the group values.
package q;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class e_2 {
    public final Matcher a;
    public e_2(Matcher matcher, CharSequence input) {
        this.a = matcher;
    }

    public List a() {
        List<String> values = new ArrayList<>();
        for (int group = 0; group <= a.groupCount(); group++) {
            String value = a.group(group);
            values.add(value == null ? "" : value);
        }
        return values;
    }
}
