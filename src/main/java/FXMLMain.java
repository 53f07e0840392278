/*
 * Starts the JavaFX app: main calls launch, which runs start on the FX thread. start loads the
 * month view's FXML, takes the stage that its controller builds, and shows it.
 */
import java.io.IOException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.stage.Modality;
import javafx.stage.Stage;

import ui.monthview.MonthViewController;

public class FXMLMain extends Application {
    @Override
    public void start(Stage primaryStage) throws IOException {
        FXMLLoader loader = new FXMLLoader(MonthViewController.getFxmlUrl());
        loader.load();
        MonthViewController monthViewController = loader.getController();
        Stage stage = monthViewController.getStage();
        // Closing this window ends the whole JVM, not just this stage.
        stage.setOnCloseRequest(event -> {
            Platform.exit();
            System.exit(0);
        });
        stage.initModality(Modality.WINDOW_MODAL);
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
