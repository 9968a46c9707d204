/* Stand-in for the host framework: the cash declaration document of the accounting system (only its class name is used). */
package un.accounts.cashDeclIn;

import so.kernel.core.Document;

public class D_cashDeclIn extends Document {
}
