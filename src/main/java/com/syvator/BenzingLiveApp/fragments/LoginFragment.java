/*
 * Login screen. It reads the username and password and, if both are non-empty, starts the
 * UserManager's login task through the shared AsyncTaskManager under the login category. A
 * listener registered for that category between onViewCreated and onDestroyView shows a spinner
 * while the task runs. On failure it shows a toast; on success it starts token subscription and
 * finishes the activity with RESULT_OK. The other buttons open the password-reset or registration
 * page through a VIEW intent, or open the about screen.
 */
package com.syvator.BenzingLiveApp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.syvator.BenzingLiveApp.ApplicationController;
import com.syvator.BenzingLiveApp.R;
import com.syvator.BenzingLiveApp.activities.AboutActivity;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskError;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskKey;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskListener;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskManager;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskProgress;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskResult;
import com.syvator.BenzingLiveApp.csslib.ManagedAsyncTask;
import com.syvator.BenzingLiveApp.csslib.ResultCode;
import com.syvator.BenzingLiveApp.manager.UserManager;

/**
 * Fragment with login
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private static final String RESET_PWD_URI = "https://oauth.login-service.example/password/reset";
    private static final String REGISTER_URI = "https://oauth.login-service.example/register";

	private UserManager userManager;
	private AsyncTaskManager asyncTaskManager;

    private ImageButton btnInfo;
	private Button btnLogin;
	private Button btnRegister;
	private Button btnResetPassword;
	private EditText etUsername;
	private EditText etPassword;

	private ProgressDialog pbdLogin;

	public LoginFragment() {
	}


	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both managers come from the application-wide controller and are fetched here, before
		// onViewCreated uses asyncTaskManager to register the listener.
		userManager = ApplicationController.getInstance(getActivity()).getUserManager();
		asyncTaskManager = ApplicationController.getInstance(getActivity()).getAsyncTaskManager();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The category string must match the AsyncTaskKey used in onClick so that this listener
		// receives the login task's callbacks. It is unregistered in onDestroyView.
		asyncTaskManager.registerListener("ASYNC_TASK_CATEGORY_LOGIN", loginListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here, after onViewCreated, and getView is null-checked because
		// setInitialLayout does nothing without a view.
		setInitialLayout();
	}

	@Override public void onDestroyView() {
		asyncTaskManager.unregisterListener("ASYNC_TASK_CATEGORY_LOGIN", loginListener);

		super.onDestroyView();
	}

	@Override public void onDetach() {
		super.onDetach();

	}

	private void setInitialLayout() {
		View rootView = getView();

		if (rootView != null) {
            btnRegister = rootView.findViewById(R.id.btnRegister);
			btnRegister.setText(R.string.login_btn_register);
            btnRegister.setOnClickListener(this);

            btnResetPassword = rootView.findViewById(R.id.btnPasswordReset);
            btnResetPassword.setText(getString(R.string.login_btn_passwordReset));
            btnResetPassword.setOnClickListener(this);

            btnLogin = rootView.findViewById(R.id.btnSignIn);
            btnLogin.setOnClickListener(this);

            btnInfo = rootView.findViewById(R.id.btnInfo);
            btnInfo.setOnClickListener(this);

			etUsername = rootView.findViewById(R.id.etUsername);
			etPassword = rootView.findViewById(R.id.etPassword);

			// A single dialog is built per layout setup. loginListener shows it on start and
			// dismisses it on finish.
			pbdLogin = new ProgressDialog(getActivity());
			pbdLogin.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSignIn:
				String user = etUsername.getText().toString();
				String password = etPassword.getText().toString();

				// If either field is empty, nothing happens and no message is shown. The check
				// does not trim, so a value of only spaces passes.
				if (!user.isEmpty() && !password.isEmpty()) {
					final ManagedAsyncTask t = userManager.login(user, password);
					asyncTaskManager.startAsyncTask(new AsyncTaskKey("ASYNC_TASK_CATEGORY_LOGIN"),
							false, t);
				}
				break;
            case R.id.btnPasswordReset:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RESET_PWD_URI)));
                break;
			case R.id.btnRegister:
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(REGISTER_URI)));
				break;

            case R.id.btnInfo:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
		}
	}

	private AsyncTaskListener<Integer> loginListener = new AsyncTaskListener<Integer>() {
		@Override public void onStarted(AsyncTaskKey key) {
			pbdLogin.show();
		}

		@Override public void onProgressUpdate(AsyncTaskKey key, AsyncTaskProgress<Integer> progress) {
		}

		@Override public void onFinished(AsyncTaskKey key, AsyncTaskResult<Integer> result) {
			pbdLogin.dismiss();
			// A null error is treated as a successful login.
			AsyncTaskError error = result.getError();
			if (error != null) {
				// Only these three codes produce a toast. Any other error code just dismisses the
				// dialog.
				if(error.getErrorCode() == ResultCode.RESULT_CODE_AUTH_FAILED) {
					Toast.makeText(getActivity(), getString(R.string.login_error_401), Toast.LENGTH_SHORT).show();
				}
				else if(error.getErrorCode() == ResultCode.RESULT_CODE_CONNECTION_TIMEOUT){
					Toast.makeText(getActivity(), getString(R.string.login_error_general), Toast.LENGTH_SHORT).show();
				}
				else if(error.getErrorCode() == ResultCode.RESULT_CODE_CONNECTION_ERROR){
						Toast.makeText(getActivity(), getString(R.string.login_error_500), Toast.LENGTH_SHORT).show();
				}
			}
			else {
				// subscribeToken may return null, in which case no subscription task is started.
				// This fragment registers no listener for the subscribe category.
				final ManagedAsyncTask t = userManager.subscribeToken();
				if (t != null) {
					asyncTaskManager.startAsyncTask(
							new AsyncTaskKey("ASYNC_TASK_CATEGORY_SUBSCRIBE"),
							false, t);
				}
				// RESULT_OK with no data tells the calling activity that the login succeeded.
				// finish then closes the screen while the subscription task may still be running.
				getActivity().setResult(Activity.RESULT_OK, null);
				getActivity().finish();
			}
		}
	};
}
