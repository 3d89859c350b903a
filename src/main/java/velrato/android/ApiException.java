/*
 * Checked exception carrying an ApiResult, whose description becomes its message.
 */
package velrato.android;

public class ApiException extends Exception
{
	public ApiResult result;
	
	public ApiException(ApiResult result)
	{
		super(result.getDescription());
		this.result = result;
	}
}
