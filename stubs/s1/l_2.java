// Stand-in for the ads SDK's load error.
package s1;

public class l_2 extends a_2 {
}
