// Stand-in for the ads SDK's request configuration and its builder.
package s1;

import java.util.List;

public class s_2 {
    public static class a_2 {
        public a_2 b(List<String> ids) {
            return this;
        }

        public s_2 a() {
            return new s_2();
        }
    }
}
