// Stand-in for the ads SDK's ad error.
package s1;

public class a_2 {
}
